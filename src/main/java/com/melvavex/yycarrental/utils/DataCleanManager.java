/*
 * Deletes cache contents on internal and external storage through one recursive walk.
 * deleteContents lists a directory and passes each child to deleteFileOrDir, which recurses into
 * subdirectories before deleting the entry itself. A directory is therefore only removed after its
 * children.
 */
package com.melvavex.yycarrental.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

    /**
     * 清除内部缓存：/data/data/包名/cache 下的全部内容（目录本身保留）
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清除外部缓存：外部存储上 Android/data/包名/cache 下的全部内容；外部存储未挂载时不处理
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null, and deleteContents then returns without doing
            // anything.
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. A null or missing path does nothing.
     */
    public static void deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete does not remove a non-empty directory.
            deleteContents(file);
        }
        // The result of delete is ignored, so an entry that can't be removed stays and the walk
        // carries on.
        file.delete();
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error or an unreadable directory, hence the null check.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
    }
}
