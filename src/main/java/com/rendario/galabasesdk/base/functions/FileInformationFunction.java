/*
 * Describes the file at the path given as data, returning a JSON string; existence is always
 * reported, while size, lastModified and md5 are added only for an existing regular file.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 获取文件信息
 * data 为文件路径，返回 JSON：isExist（"true"/"false"），文件存在时还有 size、lastModified、md5
 */
public class FileInformationFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        JSONObject json = new JSONObject();
        try {
            File file = new File(data);
            // isFile is used, so a directory or a missing path both report "false".
            boolean isExist = file.isFile();
            // The flag is stored as the text "true" or "false", not a JSON boolean.
            json.put("isExist", isExist ? "true" : "false");
            if (isExist) {
                json.put("size", file.length());
                json.put("lastModified", file.lastModified());
                json.put("md5", Utils.calculateFileMD5(file));
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // On an exception, such as null data, whatever keys were already added are returned,
        // possibly just "{}".
        return json.toString();
    }
}
