/*
 * Checks that signed data matches a signature under a Base64-encoded X.509 RSA public key, hashing
 * the UTF-8 bytes with SHA1withRSA. Empty inputs, an undecodable signature and verification errors
 * log a warning and return false. An unparseable key surfaces as IOException, and a missing RSA
 * key factory surfaces as RuntimeException.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用Google Play的RSA公钥校验订单数据的签名（SHA1withRSA）
 */
public class SignatureVerifier {
    private static final String TAG = "SignatureVerifier";

    /**
     * @param base64PublicKey Play后台的Base64公钥
     * @return 签名与数据相符时为true
     * @throws IOException 公钥无法解析
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // If any of the three is null or empty, the method returns false before the key is parsed.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogHelper.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // The key is parsed before the signature, so a bad key throws IOException even when the
        // signature is also malformed.
        PublicKey key = generatePublicKey(base64PublicKey);
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogHelper.w(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // These bytes must be exactly the ones that were signed; getBytes may throw
            // UnsupportedEncodingException, which is an IOException and propagates to the caller.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            LogHelper.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA algorithm is not a key problem, so it escapes as an unchecked
            // exception instead of IOException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }
}
