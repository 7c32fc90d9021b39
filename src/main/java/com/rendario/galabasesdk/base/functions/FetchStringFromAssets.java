/*
 * Reads a file from the app's assets, named by data, and returns its whole content decoded as
 * UTF-8 text, or an empty string when opening or reading fails.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取文件内容
 * data 为 assets 下的文件路径，返回文件的全部文本（UTF-8），文件不存在或读取失败返回 ""
 */
public class FetchStringFromAssets implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        InputStream is = null;
        try {
            is = activity.getAssets().open(data);
            // The full file is buffered in memory before decoding, so very large assets cost their
            // full size in heap.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps multi-byte UTF-8 characters intact even when they
            // straddle two 8 KB reads.
            return out.toString("UTF-8");
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "";
        } finally {
            // The finally block closes the asset stream after either return above has been
            // evaluated.
            IoUtil.closeQuietly(is);
        }
    }
}
