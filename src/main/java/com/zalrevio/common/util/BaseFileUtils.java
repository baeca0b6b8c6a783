/*
 * Static helpers for deleting files and directory trees, emptying directories, splitting a path
 * into directory, name and extension, creating missing directories and picking an unused temp file
 * name. Remove recurses through itself for directory contents, and EmptyDirectory reuses Remove
 * for each child but keeps the directory itself. The path helpers split on File.separatorChar and
 * the extension helpers split on dots. For empty input they return a blank value, null or false
 * rather than throwing.
 */
package com.zalrevio.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;

public class BaseFileUtils {
    /**
     * 非法字符，用正则表达式：[/\\|<>:*?\"]+
     */
    public static final String INVALID_FILENAME_CHARS = "/\\|<>:*?\"";
    /**
     * 默认分割符号，"."
     */
    public static final String DEFAULT_FILE_SUFFIX_DIVIDER = ".";
    /**
     * Protected static directory names that start as null; subclasses can set them, and no method
     * in this class reads them.
     */
    protected static String mPublicStorageDirName = null;
    protected static String mWeiboAvatarDirName = null;
    protected static String mWeiboAttachDirName = null;

    /**
     * 缺省的文件后缀
     */
    public static final String DEFAULT_FILE_TEMP_SUFFIX = "tmp";

    /**
     * 删除文件
     *
     * @param fullpathOrFileName
     * @return
     */
    public static boolean Remove(String fullpathOrFileName) {
        // A null filter lists every child, so a directory is emptied and then deleted itself, and
        // a file is simply deleted.
        return BaseFileUtils.Remove(fullpathOrFileName, null, true);
    }

    /**
     * 删除，如果是文件夹，则删除其中符合 filter 的内容
     *
     * @param fullpathOrFileName : 完整的路径
     * @param filter             : 删除文件夹时，哪些文件可以删除
     * @param includeAll         : filter 不为空时，是否在删除内容后再删除文件夹本身
     * @return 删除成功失败
     */
    public static boolean Remove(String fullpathOrFileName, FilenameFilter filter, boolean includeAll) {
        // An empty or null path reports failure, while a path that does not exist counts as
        // success, so deleting the same path twice returns true both times.
        if (TextUtils.isEmpty(fullpathOrFileName))
            return false;

        try {
            File file = new File(fullpathOrFileName);
            if (!file.exists())
                return true;
            if (file.isFile()) {
                return file.delete();
            } else {
                boolean ret = true;
                // Only children accepted by the filter are listed, and each is removed with the
                // one-argument overload, so a matching subdirectory is deleted completely without
                // the filter applying inside it.
                String[] files = file.list(filter);
                for (String string : files) {
                    // The &= keeps going after a failed child, so as much as possible is deleted.
                    // Example: with children a and b where a fails, ret becomes false but b is
                    // still tried.
                    ret &= Remove(fullpathOrFileName + File.separator + string);
                }
                // The directory itself is deleted unless a filter is given and includeAll is
                // false.
                if (filter == null || includeAll)
                    ret &= file.delete();
                return ret;
            }
        } catch (Exception e) {
            // Any exception thrown while deleting is reported as false rather than passed to the
            // caller.
            return false;
        }
    }

    /**
     * 清空一个路径下的所有文件内容。
     *
     * @param fullpathOrFileName
     * @return
     */
    public static boolean EmptyDirectory(String fullpathOrFileName) {
        boolean ret = true;
        if (TextUtils.isEmpty(fullpathOrFileName))
            return false;
        File file = new File(fullpathOrFileName);
        // A missing path or a plain file fails, so only an existing directory can be emptied.
        if (!file.exists() || !file.isDirectory())
            return false;

        String[] files = file.list();
        // A null listing is treated as an already empty directory.
        if (null == files)
            return true;

        for (String string : files) {
            // Stops at the first child that cannot be removed, unlike Remove's directory branch,
            // so later children stay in place and false is returned.
            if (!(ret = Remove(fullpathOrFileName + File.separator + string)))
                return ret;
        }
        return ret;

    }

    /**
     * 文件临时后缀
     */
    public enum TempFileType {
        /**
         * Kinds of temporary file; no method in this class uses them.
         */
        zip,
        vcf,
        gif,
        jpg,
        amr,
        other

    }

    /**
     * 获取文件后缀名(suffix)，例如abc.bcd.xyz.apk，返回apk
     *
     * @param filename 文件名
     * @return 后缀或空
     */
    public static String parseFileSuffix(String filename) {
        // 文件为空
        if (StringUtils.isNull(filename)) {
            return StringUtils.BLANK_STRING;
        }

        // 后缀标志
        int suffixPos = filename.lastIndexOf(DEFAULT_FILE_SUFFIX_DIVIDER);
        // 不存在后缀标志：如果没有找到会是－1
        if (suffixPos < 0) {
            return StringUtils.BLANK_STRING;
        }
        // 后缀标志在最后一位
        if (suffixPos == filename.length() - 1) {
            // A trailing dot, as in "name.", gives no suffix; otherwise "abc.bcd.xyz.APK" yields
            // "apk", lower-cased with Locale.US so locale-specific case rules such as the Turkish
            // dotless i do not change it.
            return StringUtils.BLANK_STRING;
        }
        // 获取后缀
        String tempFileSuffix = filename.substring(suffixPos + 1);
        // 后缀为空
        if (StringUtils.isNull(tempFileSuffix)) {
            return null;
        }
        // 后缀转为小写
        return tempFileSuffix.toLowerCase(Locale.US);
    }

    /**
     * check and create dir by param fullDirName.
     *
     * @param fullDirName
     */
    public static void CheckAndCreateDirectory(String fullDirName) {
        // Empty input does nothing; mkdirs also creates missing parent folders, and its result is
        // ignored, so the caller cannot tell whether creation failed.
        if (TextUtils.isEmpty(fullDirName))
            return;
        File theFolder = new File(fullDirName);
        if (!theFolder.exists()) {
            theFolder.mkdirs();
        }
    }

    /**
     * 获取文件名 - 默认分隔符 '/'
     *
     * @param filePath
     * @return
     */
    public static String getFilenameFromFullName(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // Returns the text after the last separator when something follows it. "/sd/x.jpg"
            // gives "x.jpg", a path ending in the separator such as "a/b/" comes back unchanged,
            // and a path with no separator stays whole.
            int pos = filePath.lastIndexOf(File.separatorChar);
            if ((pos >= -1) && pos < (filePath.length() - 1)) {
                filePath = filePath.substring(pos + 1);
            }
        }
        return filePath;
    }

    /**
     * 得到文件夹路径 - 默认分隔符 '/'
     *
     * @param filePath
     * @return
     */
    public static String getDirFromFullName(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            int pos = filePath.lastIndexOf(File.separatorChar);
            // Returns the text before the last separator, or null when there is none or it is the
            // last character; "/sd/x.jpg" gives "/sd" and "/x" gives "".
            if (pos >= 0 && pos < (filePath.length() - 1))
                return filePath.substring(0, pos);
        }
        return null;
    }

    /**
     * 得到不含后缀的文件名
     *
     * @param filePath
     * @return
     */
    public static String getPureFilenameFromFullName(String filePath) {
        String tempRet = StringUtils.BLANK_STRING;
        if (StringUtils.isNull(filePath)) {
            return tempRet;
        }
        // The directory part is stripped first, so dots in folder names cannot cut the name short.
        filePath = getFilenameFromFullName(filePath);

        if (StringUtils.isNull(filePath)) {
            return tempRet;
        }

        int pos = filePath.indexOf(".");// 文件名中出现 ".",都会中断
        if (pos != -1)
            return filePath.substring(0, pos);
        // A name without any dot is returned whole; "a.tar.gz" gives "a".
        return filePath;
    }


    /**
     * 得到一个新的temp文件<br>
     * 1、返回null，表示无法再文件存储路径下创建一个新的文件<br>
     * 2、返回Tempfile，一个未真正创建的文件，表示在文件存储路径下，当前有一个文件既不存在也没有被使用，这是后可以对其进行操作，但必须在程序结束的时候删除本文件。
     *
     * @param folderPath 文件所在目录
     * @param suffix     文件后缀（例如：.gif） null 或空字符串代表没有后缀
     * @param isCreat    是否在本地创建文件
     * @return 不存在的新建文件
     */
    public static String createNewTempFile(String folderPath, String suffix, boolean isCreat) {
        if (StringUtils.isNull(folderPath)) {
            return null;
        }
        // 如果后缀为 null，则设置为空字符串
        suffix = StringUtils.getNoneNullString(suffix);
        String tempfileName = null;
        try {
            // The name is the current time in milliseconds, passed through
            // StringUtils.get32StringFromLong with 13, followed by the suffix. No dot is inserted,
            // so the suffix carries its own, as in ".gif".
            String fullName = StringUtils.get32StringFromLong(System.currentTimeMillis(), 13) + suffix;
            File sdFile = new File(folderPath + File.separator + fullName);
            // 一直找到不存在的文件名
            while (sdFile.exists()) {
                // While the name is taken, the clock is read again and the name rebuilt, so the
                // loop keeps going until a later millisecond yields a free name.
                fullName = StringUtils.get32StringFromLong(System.currentTimeMillis(), 13) + suffix;
                sdFile = new File(folderPath + File.separator + fullName);
            }
            if (!sdFile.exists()) {// 如果没有存在，返回文件路径
                // The path is recorded after createNewFile, so it is not returned if creation
                // throws.
                if (isCreat)
                    sdFile.createNewFile();
                tempfileName = sdFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null means the folder path was empty or creation threw. With isCreat false, a currently
        // unused path is returned and nothing is written to disk.
        return tempfileName;
    }
}
