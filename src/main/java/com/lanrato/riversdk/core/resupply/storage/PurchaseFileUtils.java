/*
 * Persists ResupplyPurchaseInfo objects as encrypted JSON files, one per info.getFileName(), in
 * the "resupply_purchase" directory. saveResupplyInfo serializes with lenient Gson, encrypts
 * through EncryptUtils and writes in the background; the readers reverse those steps.
 * getAllPurchaseInfo loads every file so ResupplyManager can rebuild its queue at startup, and
 * deleteResupplyFile removes a file by the same name after a successful request.
 */
package com.lanrato.riversdk.core.resupply.storage;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PurchaseFileUtils {

    public static final String TAG = "PurchaseFileUtils";
    public static final String RESUPPLY_DIR_NAME = "resupply_purchase";

    private static String getResupplyDir(Context context) {
        // The trailing slash lets callers append a bare file name.
        return FileUtils.getDirectory(context, RESUPPLY_DIR_NAME).getAbsolutePath() + "/";
    }

    public static void saveResupplyInfo(Context context, ResupplyPurchaseInfo info) {
        if (info != null) {
            // Stays empty when serializing or encrypting throws, and the emptiness check below
            // then skips the write.
            String encryptData = "";
            try {
                Gson gson = new GsonBuilder().setLenient().create();
                String dataJson = gson.toJson(info);
                LogHelper.i(TAG, "saveDataInFile data=" + dataJson);
                encryptData = EncryptUtils.encrypt(dataJson);
                LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "saveDataInFile error:" + e);
            }

            if (StringUtils.isNotEmpty(encryptData)) {
                // The path is the directory plus info.getFileName(), the same one
                // deleteResupplyFile builds, so that name must stay stable for a given info.
                writeFileAsync(getResupplyDir(context) + info.getFileName(), encryptData);
            }
        }
    }

    /**
     * Fire-and-forget: callers return before the file exists, and write errors are not passed back
     * to them.
     */
    private static void writeFileAsync(final String filePath, final String writeData) {
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeFile(filePath, writeData);
            }
        });
    }

    /**
     * Returns null for an empty read and when decryption or parsing throws. It follows the same
     * steps as the File overload but does not log the contents.
     */
    public static ResupplyPurchaseInfo readPurchaseInfo(String filePath) {
        String data = FileUtils.readFile(filePath);
        if (StringUtils.isEmpty(data)) {
            return null;
        }

        try {
            data = EncryptUtils.decrypt(data);
            return new GsonBuilder().setLenient().create().fromJson(data, ResupplyPurchaseInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return null;
    }

    /**
     * Takes a File from the directory listing; getAllPurchaseInfo skips any null result.
     */
    public static ResupplyPurchaseInfo readPurchaseInfo(File resupplyFile) {
        LogHelper.i(TAG, "getPurchaseInfo");
        String data = FileUtils.readFile(resupplyFile);
        LogHelper.i(TAG, "getPurchaseInfo data=" + data);
        if (StringUtils.isEmpty(data)) {
            return null;
        }

        try {
            data = EncryptUtils.decrypt(data);
            LogHelper.i(TAG, "getPurchaseInfo decryptData=" + data);
            return new GsonBuilder().setLenient().create().fromJson(data, ResupplyPurchaseInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return null;
    }

    /**
     * 读取所有补单文件
     */
    public static List<ResupplyPurchaseInfo> getAllPurchaseInfo(Context context) {
        // Never returns null: an empty list means no directory, no files, or no readable ones.
        // Files that fail to read are left on disk.
        LogHelper.i(TAG, "getAllPurchaseInfo");
        List<ResupplyPurchaseInfo> resupplyPurcahseInfoList = new ArrayList<ResupplyPurchaseInfo>();
        File dir = new File(getResupplyDir(context));
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    ResupplyPurchaseInfo purchaseInfo = readPurchaseInfo(file);
                    if (purchaseInfo != null) {
                        resupplyPurcahseInfoList.add(purchaseInfo);
                    }
                }
            }
        }
        return resupplyPurcahseInfoList;
    }

    /**
     * Only removes the file; any in-memory task for this info is unaffected.
     */
    public static void deleteResupplyFile(Context context, String fileName) {
        String filePath = getResupplyDir(context) + fileName;
        LogHelper.i(TAG, "deleteFile filePath = " + filePath);
        FileUtils.deleteFile(filePath);
    }
}
