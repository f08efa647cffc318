/*
 * Keeps a small key-value JSON object in one encrypted file under the external storage root.
 * putStoredValue reads and decrypts the file, adds or replaces one key and writes the whole object
 * back encrypted. getStoredValue reads the file and returns a single key's string. The storage
 * root is cached in savePath and the subdirectory is created when needed. Failures give an empty
 * byte array, false or null instead of throwing.
 */
package com.a.a.storage;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

final class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * Set once, the first time storage is found mounted, and then reused without checking the
     * mount state again.
     */
    private static String savePath;
    private static final String SAVE_DIR = "360/";
    private static final String FILENAME = ".deviceId";

    /**
     * Adds exactly one slash: ("/sdcard", "a") and ("/sdcard/", "a") both give "/sdcard/a". A null
     * prefix is treated as "", which gives "/a".
     */
    private static String joinPath(String prefix, String suffix) {
        if (prefix == null) {
            prefix = "";
        }
        StringBuffer path_string = new StringBuffer(prefix);
        if (!prefix.endsWith("/")) {
            path_string.append('/');
        }
        return path_string.append(suffix).toString();
    }

    /**
     * Returns null unless the state is "mounted"; an exception also gives null.
     */
    private static String getExternalStorageRoot() {
        String filesDir = null;
        try {
            String state = Environment.getExternalStorageState();
            if (!TextUtils.isEmpty(state) && state.equals("mounted")) {
                filesDir = Environment.getExternalStorageDirectory().toString();
            }
        } catch (Exception e) {
        }
        return filesDir;
    }

    /**
     * A missing file is created empty and an empty array is returned. A file longer than 102400
     * bytes is deleted and an empty array is returned, so oversized data is lost rather than
     * truncated.
     */
    private static byte[] readFileBytes(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return new byte[0];
            }
            if (f.length() > 102400) {
                Log.w(TAG, "超出大小限制:102400");
                f.delete();
                return new byte[0];
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                byte[] buf = new byte[1024];
                while (true) {
                    int ret = fis.read(buf);
                    if (ret > 0) {
                        bos.write(buf, 0, ret);
                        if (ret < 102400) {
                            continue;
                        }
                    }
                    byte[] bArray = bos.toByteArray();
                    return bArray;
                }
            } catch (Exception e) {
                e.printStackTrace();
                f.delete();
                return new byte[0];
            } finally {
                closeQuietly(fis);
                closeQuietly(bos);
            }
        }
        return new byte[0];
    }

    /**
     * Creates any missing parent directories and the file, then overwrites it because append is
     * false. Returns true only when the write and flush succeed, and false for an empty path or
     * null data.
     */
    private static boolean writeFileBytes(String path, byte[] datas) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                if (DebugFlag.isDebug()) {
                    Log.i(TAG, "开始创建文件" + path);
                }
                File file = new File(path);
                try {
                    file.createNewFile();
                    if (DebugFlag.isDebug()) {
                        Log.i(TAG, "文件" + path + "创建成功");
                    }
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (datas != null) {
                boolean z = true;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(path, false);
                    fos.write(datas);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    z = false;
                } finally {
                    closeQuietly(fos);
                }
                return z;
            }
        }
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns "" when no external storage is mounted, which callers treat as nothing to do.
     * Otherwise returns root/SAVE_DIR/FILENAME and creates the directory if needed.
     */
    private static String getDeviceIdPath() {
        if (savePath == null) {
            String rootPath = getExternalStorageRoot();
            if (rootPath == null) {
                return "";
            }
            savePath = rootPath;
        }
        String dirPath = joinPath(savePath, SAVE_DIR);
        File file = new File(dirPath);
        if (!file.isDirectory() && !file.exists()) {
            file.mkdirs();
        }
        return joinPath(dirPath, FILENAME);
    }

    /**
     * Returns null if storage is unavailable, the file is empty, the key is absent, or decryption
     * or parsing throws.
     */
    public static String getStoredValue(String key) {
        String value = null;
        try {
            String path = getDeviceIdPath();
            if (!TextUtils.isEmpty(path)) {
                byte[] dataEnc = readFileBytes(path);
                if (dataEnc.length != 0) {
                    String data = CipherUtils.decrypt("YOUR_CIPHER_KEY",
                            dataEnc);
                    if (DebugFlag.isDebug())
                        Log.i(TAG, data);
                    final JSONObject json = new JSONObject(data);
                    if (json.has(key))
                        value = json.getString(key);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return value;
    }

    /**
     * synchronized serialises the read-modify-write cycle among callers of this method.
     */
    public static synchronized boolean putStoredValue(String key, String value) {
        boolean isSuccess = false;
        try {
            String path = getDeviceIdPath();
            if (!TextUtils.isEmpty(path)) {
                byte[] dataEnc = readFileBytes(path);
                JSONObject deviceJson = null;
                if (dataEnc.length > 0) {
                    String data = CipherUtils.decrypt("YOUR_CIPHER_KEY",
                            dataEnc);
                    if (DebugFlag.isDebug())
                        Log.i(TAG, data);
                    // If the existing content cannot be decrypted or parsed, the exception skips
                    // the write and false is returned, leaving the file unchanged.
                    deviceJson = new JSONObject(data);
                } else {
                    deviceJson = new JSONObject();
                }
                // put replaces any existing value for the key; per Android's JSONObject, a null
                // value removes the mapping.
                deviceJson.put(key, value);
                isSuccess = writeFileBytes(path, CipherUtils.encrypt("YOUR_CIPHER_KEY",
                        deviceJson.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isSuccess;
    }

}
