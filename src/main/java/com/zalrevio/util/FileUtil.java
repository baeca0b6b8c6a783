/*
 * Reads, writes, copies, hashes and deletes files, mostly under the app storage directory that
 * getStoragePath chooses. The private helpers copy, readAll and close do the byte transfer for the
 * public methods. The public readers and writers turn I/O errors into null, false or empty results
 * instead of throwing. A write or copy first creates missing parent directories, and returns false
 * without opening the target if mkdirs fails. Two debug helpers export the database directory and,
 * in one user mode, unpack a bundled asset tree into storage.
 */
package com.zalrevio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 文件读写。应用的存储目录为外部存储上的应用目录（不可用时为内部 files 目录），
 * readFileFromStorage / writeFileInStorage 的路径相对于它。
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Falls back to internal files when external storage is unavailable; in both cases the
     * directory is private to the app.
     */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 外部存储上的应用目录（拍照等需要别的应用写入的文件），不可用时同 getStoragePath
     */
    public static String getExternalStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? getStoragePath(context) : dir.getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * @return 文件内容，不存在或读取失败时为 null
     */
    public static byte[] readFileFromStorage(Context context, String relativePath) {
        return readFileWithFullPath(getStoragePath(context) + File.separator + relativePath);
    }

    /**
     * Anything that is not a regular file, including a directory or a missing path, yields null
     * before any stream is opened.
     */
    public static byte[] readFileWithFullPath(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            LogUtil.i(TAG, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean writeFileInStorage(Context context, String relativePath, byte[] content) {
        return writeFileInStorageFullPath(context, getStoragePath(context) + File.separator + relativePath, content);
    }

    /**
     * 写入（覆盖）文件，缺少的目录会被创建
     */
    public static boolean writeFileInStorageFullPath(Context context, String path, byte[] content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Checking exists() first keeps an existing directory from failing mkdirs, which returns
        // false when the directory is already there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the new content replaces the old
            // entirely.
            out = new FileOutputStream(file);
            out.write(content);
            return true;
        } catch (IOException e) {
            LogUtil.i(TAG, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so recursion stops there. Results for children
        // are ignored, but a child that could not be deleted makes the final delete of its
        // directory fail.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 目录中第一个文件的路径，没有文件时为空串
     */
    public static String haveFileInDirectory(String directory) {
        if (TextUtils.isEmpty(directory)) {
            return "";
        }
        // The first regular file in listFiles order is returned; that order is not sorted.
        // Subdirectories are skipped.
        File[] files = new File(directory).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * 文件大小的文字，如 FormatFileSize(1536, "#.00") 得 1.50KB
     */
    public static String FormatFileSize(long size, String pattern) {
        // Units step by 1024. Example: 3145728 bytes with "#.00" is below 1024^3, so it becomes
        // 3145728 / 1048576 = 3 and prints as "3.00MB". 1024^3 still fits in an int.
        DecimalFormat format = new DecimalFormat(pattern);
        if (size < 1024) {
            return format.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format((double) size / (1024 * 1024)) + "MB";
        }
        return format.format((double) size / (1024 * 1024 * 1024)) + "GB";
    }

    /**
     * 文件内容的 MD5（32 位小写），读取失败时为空串
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            // The file is hashed in 8 KB chunks, so memory use does not grow with file size. Any
            // exception, including a missing file, gives an empty string.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return MD5Util.toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.i(TAG, e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * 按文件头判断是否 GIF
     */
    public static boolean isGifFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] head = new byte[6];
            // A single read can return fewer than 6 bytes, for example on a short file, and that
            // counts as not a GIF.
            if (in.read(head) != 6) {
                return false;
            }
            String tag = new String(head, "US-ASCII");
            return "GIF87a".equals(tag) || "GIF89a".equals(tag);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static boolean copyFile(File source, File target) {
        if (source == null || !source.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            // copy() creates the target's parent directories and overwrites an existing target;
            // the source stream is closed here.
            return copy(in, target);
        } catch (IOException e) {
            LogUtil.i(TAG, e);
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * 通知系统媒体库收录该文件，使其出现在相册中
     */
    public static void syncToAlbum(Context context, String path) {
        // Null MIME types let the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * 把应用的数据库文件复制到存储目录下的 databases 中（开发调试用），结果以 Toast 提示
     */
    public static void exportDatabases(Context context) {
        // The parent of any path from getDatabasePath is the databases directory, so the
        // placeholder name only locates that directory.
        File dbDir = context.getDatabasePath("x").getParentFile();
        File[] files = dbDir == null ? null : dbDir.listFiles();
        File target = new File(getExternalStoragePath(context), "databases");
        int count = 0;
        if (files != null) {
            for (File file : files) {
                // Only files that were copied successfully are counted, and the toast reports that
                // count.
                if (file.isFile() && copyFile(file, new File(target, file.getName()))) {
                    count++;
                }
            }
        }
        ToastUtil.showToastDefault(context, count > 0 ? "已导出" + count + "个文件到" + target.getAbsolutePath() : "没有可导出的数据库");
    }

    /**
     * Testin 测试模式下，把 assets 中 testin 目录的测试资源释放到存储目录下的 testin 中
     */
    public static void releaseAssetsForTestin() {
        // Does nothing outside the TESTIN user mode.
        if (Constants.userMode != Constants.USER_MODE.TESTIN) {
            return;
        }
        Context context = MySoftCommonDataManager.getInstance().getContext();
        copyAssets(context.getAssets(), "testin", new File(getStoragePath(context), "testin"));
    }

    private static void copyAssets(AssetManager assets, String assetPath, File target) {
        try {
            String[] children = assets.list(assetPath);
            // AssetManager.list returns an empty array for a plain asset file, which is copied
            // directly. An empty asset directory also reaches open(), which throws, and the error
            // is only logged.
            if (children == null || children.length == 0) {
                InputStream in = assets.open(assetPath);
                try {
                    copy(in, target);
                } finally {
                    close(in);
                }
                return;
            }
            for (String child : children) {
                // Recursion mirrors the asset tree under target, one File level per asset path
                // segment.
                copyAssets(assets, assetPath + "/" + child, new File(target, child));
            }
        } catch (IOException e) {
            LogUtil.i(TAG, e);
        }
    }

    /**
     * The caller owns and closes the input stream; only the output stream is closed here.
     */
    private static boolean copy(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } finally {
            close(out);
        }
    }

    /**
     * The whole stream is held in memory, so the returned array is as large as the file.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Errors on close are dropped so that cleanup in finally blocks never replaces the result or
     * the original exception.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
