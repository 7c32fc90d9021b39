/*
 * Reports memory and storage usage in bytes as a JSON string: system RAM from ActivityManager,
 * this app's Java heap from Runtime, and internal storage from StatFs on the data directory.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 获取资源占用：系统内存、本应用内存、内部存储，单位字节
 */
public class GetSystemUsageInfoFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        JSONObject json = new JSONObject();
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the object passed in, so the fields read below are valid only
            // after this call.
            am.getMemoryInfo(memoryInfo);
            json.put("totalMem", memoryInfo.totalMem);
            json.put("availMem", memoryInfo.availMem);
            json.put("lowMemory", memoryInfo.lowMemory);
            // 本应用Java堆已用内存
            Runtime runtime = Runtime.getRuntime();
            // Used heap is allocated minus free, e.g. 64 MB total with 24 MB free gives 40 MB.
            json.put("appUsedMem", runtime.totalMemory() - runtime.freeMemory());
            json.put("appMaxMem", runtime.maxMemory());
            // Measures the partition holding the data directory, i.e. internal app storage, not
            // external storage.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            json.put("totalStorage", statFs.getTotalBytes());
            json.put("availStorage", statFs.getAvailableBytes());
        } catch (Exception e) {
            // On an exception the keys already added are kept in the returned JSON.
            GalaLogManager.e(e);
        }
        return json.toString();
    }
}
