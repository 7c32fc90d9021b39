/*
 * Copies a file from sourcePath to targetPath, both read from the JSON data, on a new background
 * thread. call only parses the arguments and starts the thread, returning an empty string before
 * any byte is copied. The worker copies through an 8 KB buffer, closes both streams, and always
 * dispatches one result event whose state is decided by whether a failure reason was recorded.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 复制文件到指定路径
 * data 为 JSON：sourcePath、targetPath（目标文件的完整路径）。在子线程复制，结果通过
 * "gala_base_copy_file_2_path_state" 返回：{"state":"success"|"fail","sourcePath","targetPath"}，失败时另有 reason
 */
public class CopyFile2PathFunction implements GalaSdkIFunction {
    private static final String TAG = "CopyFile2PathFunction";

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            String sourcePath = json.getString("sourcePath");
            String targetPath = json.getString("targetPath");
            // A fresh thread per call keeps file I/O off the caller's thread; two calls with the
            // same target run concurrently and may interleave writes.
            new Thread(() -> copy(sourcePath, targetPath)).start();
        } catch (Exception e) {
            // 缺少参数时只记录日志，不派发事件
            GalaLogManager.e(e);
        }
        return "";
    }

    /**
     * Runs on the worker thread; reason stays null on success and holds the failure text
     * otherwise, and that single value decides both state and the reason key.
     */
    private void copy(String sourcePath, String targetPath) {
        String reason = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(targetPath);
            File parent = target.getParentFile();
            // Missing parent folders are created first; if mkdirs fails, opening the output stream
            // throws and the copy is reported as fail.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(sourcePath);
            // Opening the target this way truncates an existing file, so the target is replaced,
            // not appended to.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            GalaLogManager.e(TAG, "复制文件失败: " + sourcePath + " -> " + targetPath, e);
            // String.valueOf turns a null message into the text "null", so reason is never null
            // after an error and state stays fail.
            reason = String.valueOf(e.getMessage());
        } finally {
            // Both streams are closed in finally whether the copy succeeded or threw partway.
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
        JSONObject result = new JSONObject();
        try {
            result.put("state", reason == null ? "success" : "fail");
            result.put("sourcePath", sourcePath);
            result.put("targetPath", targetPath);
            if (reason != null) {
                result.put("reason", reason);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // The event is sent from the worker thread, even when building the JSON above failed and
        // the object is incomplete.
        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_copy_file_2_path_state", result.toString());
    }
}
