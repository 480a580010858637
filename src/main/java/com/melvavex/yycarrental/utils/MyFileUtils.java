/*
 * Small stateless file helpers: they total a directory tree's bytes and format that total in
 * megabytes. They also pick locations for photo files, build timestamped file names, and read a
 * file or asset fully into Base64 text or a byte array. On I/O failure they print the error and
 * return 0, an empty string or null instead of throwing.
 */
package com.melvavex.yycarrental.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.melvavex.yycarrental.YoYoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFileUtils {

    private static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/melvaVex/pic";

    /**递归文件夹大小
     */
    public static long getDirSize(File file) {
        // Null or a plain file gives 0, not the file's length. An exception at one level of the
        // walk returns 0 for that level's subtree.
        if (file == null) {
            return 0;
        }
        long size = 0;
        try {
            if (!file.isDirectory()) {
                return 0;
            }
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isFile()) {
                        size += child.length();
                    } else if (child.isDirectory()) {
                        // A subdirectory's own entry length is added before recursing into it, so
                        // the total includes the sizes the file system reports for directories.
                        size += child.length();
                        size += getDirSize(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return size;
    }
    /**
     * B计算的结果转换为M,保留两位小数
     *
     * @param fileS 文件大小的字节数
     */
    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Bytes are divided by 1024 twice, so 1572864 gives "1.50M". DecimalFormat rounds
        // half-even.
        return df.format(Double.parseDouble(fileS + "") / 1024 / 1024) + "M";
    }


    public static File getDefaultFile(String child) {
        // The file goes under MelvaVexPic on external storage when CommonUtils.hasSdcard() is
        // true, otherwise in the app's files dir. Only the parent directory is created; the file
        // itself is not.
        File filePath = CommonUtils.hasSdcard() ? new File(Environment.getExternalStorageDirectory(), "/MelvaVexPic/") : YoYoApplication.getInstance().getFilesDir();
        File file = new File(filePath, "YoYoHead_" + child + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * 获取一个默认的保存压缩好照片的，照片文件
     */
    public static File getIdCardSaveFile(Context context) {
        File file = new File(context.getFilesDir(), "idCardPic.jpg");
        return file;
    }

    /**
     * 获取一个默认的保存压缩好照片的，照片文件
     */
    public static File getDriveCardSaveFile(Context context) {
        File file = new File(context.getFilesDir(), "driverCardPic.jpg");
        return file;
    }


    /**
     * 图片转成base64
     */
    public static String fileToBase64(File file) {
        String base64 = "";
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized by available(), and only the count actually read is encoded.
            // NO_WRAP keeps the Base64 on one line, and an IOException leaves the empty string as
            // the result.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }


    /**
     * @param baseDir  文件夹绝对路径
     * @param prefix   文件前缀
     * @param fileType 文件后缀 *  .jpg
     * @return 完整文件
     */
    public static File createFile(File baseDir, String prefix, String fileType) {
        // This creates only the directory and returns a File object without creating the file. The
        // name is prefix + a 17-digit yyyyMMddHHmmssSSS stamp + fileType, so two calls in the same
        // millisecond yield the same name.
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS", Locale.CHINA);
        String filename = prefix + timeStampFormat.format(new Date(System.currentTimeMillis())) + fileType;
        return new File(baseDir, filename);
    }


    public static byte[] getAssets(Context context, String fileName) {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = context.getResources().getAssets().open(fileName);
            // The buffer is sized by available(). If opening the asset fails, buffer stays null
            // and null is returned.
            int length = is.available();

            buffer = new byte[length];
            is.read(buffer);

        } catch (IOException e) {
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }


}
