/*
 * Cancels a download task by id through GalaDownloader, only when that class is present at
 * runtime. It always returns an empty string and reports nothing itself.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.GalaDownloader;

/**
 * 取消下载
 * data 为开始下载时返回的任务id（即下载url），取消事件由下载器派发
 */
public class CancelDownloadFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        //检查 GalaDownloader 是否已经绑定
        if (!ClassUtil.checkIfExistsClass("com.rendario.galadownloader.GalaDownloader"))
            return "";
        try {
            GalaDownloader.getInstance().cancel(data);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
