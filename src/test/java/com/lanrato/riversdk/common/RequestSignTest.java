package com.lanrato.riversdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request sign (one-way digest the server recomputes) and the reversible cipher of the stored
 * FCM token and pending-purchase files.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSignTest {

    @Test
    public void signIsStableDigestOfTheConcatenation() {
        String ts = "1700000000";
        // The parts are joined with no separator, so only their order and content count, not where
        // they are split.
        String sign = EncryptUtil.encrypt("game1" + "code1" + ts + "secret");
        // The server recomputes the same digest from the same parts.
        assertEquals(sign, EncryptUtil.encrypt("game1code1" + ts + "secret"));
        // A changed part (here the timestamp) gives another sign.
        assertNotEquals(sign, EncryptUtil.encrypt("game1code1" + "1700000001" + "secret"));
        // 32 lowercase hex characters (MD5), as put into query strings.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.encrypt("abc"));
        // The old name gives the same sign.
        assertEquals(sign, EncryptUtil.encode("game1code1" + ts + "secret"));
    }

    @Test
    public void storedDataRoundTripsAndEncryptsTheSameWayEachTime() throws Exception {
        String json = "{\"orderId\":\"GPA.1234\",\"productId\":\"gem_100\"}";
        String cipher = EncryptUtils.encrypt(json);
        // The order id must not show in the stored text.
        assertFalse(cipher.contains("GPA.1234"));
        assertEquals(json, EncryptUtils.decrypt(cipher));
        // The stored FCM token is compared in encrypted form, so equal input must encrypt equally.
        assertEquals(cipher, EncryptUtils.encrypt(json.getBytes("UTF-8")));
        // A single trailing space gives a different cipher.
        assertNotEquals(cipher, EncryptUtils.encrypt(json + " "));
    }
}
