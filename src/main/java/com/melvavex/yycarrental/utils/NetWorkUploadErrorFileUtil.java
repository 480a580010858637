/*
 * Keeps a local log of failed network requests and turns it into an upload payload. writeTxtToFile
 * serialises each error as a JSON object and appends it to one file in the app's files dir,
 * followed by a "#%#%#" separator. readTextFromFile returns the whole file as one string, and
 * getNeedUploadErrStr splits that string back into entities and wraps them as {"list":[...]}.
 * deleteTextFile removes the file, and the static path fields make every method act on that same
 * file.
 */
package com.melvavex.yycarrental.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.entity.NetWorkUploadErrEntity;
import com.melvavex.yycarrental.network.JsonUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class NetWorkUploadErrorFileUtil {
    /**
     * This is resolved once at class load, so YoYoApplication.getInstance() must already be
     * available when this class is first used.
     */
    private static String filePath = YoYoApplication.getInstance().getFilesDir().getAbsolutePath();
    private static String fileName = "MelvaVexLog.txt";

    /**
     * 将网络请求 错误 logger 输入到txt文件中
     */
    public static void writeTxtToFile(String url, long timestamp, String message, String userId) {
        String strName = getErrorJsonStr(url, timestamp, message, userId);

        // The directory and file are created up front. The exists check below repeats creation if
        // this step failed silently.
        makeFilePath(filePath, fileName);
        String strContent = strName + "#%#%#";
        try {
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + filePath + "/" + fileName);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes content synchronously to storage, and seeking to the current
            // length turns each write into an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                // This uses the default charset, the same one new String(bytes) uses when the file
                // is read back.
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 将txt中的数据读取出来
     */
    public static String readTextFromFile() {
        try {
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                return "";
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(0);
                byte[] bytes = new byte[(int) raf.length()];
                raf.read(bytes);
                String result = new String(bytes);
                return result;
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on read File:" + e);
            return "";
        }

    }

    /**
     * 删除txt文件
     */
    public static boolean deleteTextFile() {
        boolean isDelete = false;
        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                // Returns false when the file is absent, the delete fails, or an exception is
                // swallowed.
                isDelete = file.delete();
            }
        } catch (Exception e) {
        }
        return isDelete;
    }

    private static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }


    /**
     * 拼接 提示字段（字段值经 JSON 转义）
     */
    private static String getErrorJsonStr(String url, long timestamp, String message, String userId) {
        JsonObject json = new JsonObject();
        // String.valueOf turns a null argument into the text "null", not a JSON null. The
        // timestamp key is written as "timestemp".
        json.addProperty("url", String.valueOf(url));
        json.addProperty("timestemp", timestamp);
        json.addProperty("message", String.valueOf(message));
        json.addProperty("userId", String.valueOf(userId));
        String str = json.toString();
        return str;
    }


    /**
     * 遍历 json
     */
    public static String getNeedUploadErrStr(String allErrStr) {
        List<NetWorkUploadErrEntity> networkErrorEntityList = new ArrayList<>();

        Gson gson = new Gson();
        // Empty pieces, such as the one after the trailing separator, are skipped, and entries the
        // parser returns as null are dropped.
        String[] strs = allErrStr.split("#%#%#");
        for (int i = 0; i < strs.length; i++) {
            if (!TextUtils.isEmpty(strs[i])) {
                NetWorkUploadErrEntity errEntity = JsonUtils.parseErrBeanFromJson(strs[i], NetWorkUploadErrEntity.class);
                if (errEntity != null) {
                    networkErrorEntityList.add(errEntity);
                }
            }
        }
        String listJson = "";
        try {
            listJson = gson.toJson(networkErrorEntityList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uploadJson = "";
        // An empty list still serialises to "[]", so a blank log yields {"list":[]}. The empty
        // string comes back only if toJson throws.
        if (!TextUtils.isEmpty(listJson)) {
            uploadJson = "{\"list\":" + listJson + "}";
        }
        return uploadJson;
    }

}
