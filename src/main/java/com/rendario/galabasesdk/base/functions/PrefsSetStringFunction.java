/*
 * Writes every key of a JSON object into SharedPreferences as a string, one putString per key.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 往SharedPreferences中存放数据
 * data 为 JSON 对象，每个键值对都写入（与网页的 setCacheString 相同），成功返回 "true"，失败返回 "false"
 */
public class PrefsSetStringFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values such as numbers into their text, so {"n":1}
                // stores "1".
                SharedPreferenceManager.putString(key, jsonObject.getString(key), activity);
            }
            // Keys written before a failure stay written, so "false" does not mean nothing was
            // stored.
            return "true";
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "false";
        }
    }
}
