/*
 * Reads and writes UTF-8 text files and creates folders under the app's internal files directory.
 * Writes replace the whole file and create missing parent folders first, and reads return the full
 * content. Errors are logged and reported as false or an empty string, and every stream opened is
 * closed in finally through close.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 应用私有目录下的文件读写
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 应用私有目录下的子目录，不存在时创建
     */
    public static File getDirectory(Context context, String name) {
        // The folder lives under getFilesDir(), which belongs to this app. The result of mkdirs is
        // not checked, so the returned File may not exist if creation failed.
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 覆盖写入文本
     */
    public static boolean writeFile(String path, String data) {
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Parent folders are created first so that opening the stream does not fail for a new
            // path.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // false means no append: any existing content is truncated.
            out = new FileOutputStream(file, false);
            // Null data writes an empty file rather than failing.
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "writeFile error:" + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    public static String readFile(String path) {
        return path == null ? "" : readFile(new File(path));
    }

    /**
     * 读取文本，文件不存在或读取失败时返回空串
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from file.length() when the file is opened. A single read may
            // return fewer bytes, so the loop keeps going until the buffer is full or the stream
            // ends.
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            int len;
            while (offset < buffer.length && (len = in.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += len;
            }
            // Only the offset bytes actually read are decoded, so a file that shrank after sizing
            // yields its shorter content.
            return new String(buffer, 0, offset, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.e(TAG, "readFile error:" + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Returns false both when the file is missing and when deletion fails; a non-empty
        // directory cannot be removed this way.
        return file.exists() && file.delete();
    }

    /**
     * Ignores close errors so they never replace the result the calling method returns.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
