/*
 * Rebuilds a new file from an old file and a binary patch on a background thread. It writes first
 * to a sibling temporary file and then renames that file into place. The game learns the outcome
 * through one success or fail event for each patch that starts, while a malformed request never
 * starts a thread.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 增量更新
 * data 为 JSON：oldFilePath、patchFilePath（bsdiff 4.0 格式，即 bsdiff 工具生成的补丁）、newFilePath。
 * 在子线程合成新文件，成功派发 "on_base_call_back_patch_success" {"newFilePath"}，
 * 失败派发 "on_base_call_back_patch_fail" {"newFilePath","reason"}
 */
public class PatchFunction implements GalaSdkIFunction {
    private static final String TAG = "PatchFunction";

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            String oldFilePath = json.getString("oldFilePath");
            String patchFilePath = json.getString("patchFilePath");
            String newFilePath = json.getString("newFilePath");
            // Each call starts its own thread, so call returns "" right away.
            new Thread(() -> patch(oldFilePath, patchFilePath, newFilePath)).start();
        } catch (Exception e) {
            // 缺少参数时只记录日志，不派发事件
            GalaLogManager.e(e);
        }
        return "";
    }

    private void patch(String oldFilePath, String patchFilePath, String newFilePath) {
        File newFile = new File(newFilePath);
        // 先合成到临时文件，成功后再换成新文件，失败时不留下写了一半的文件
        File tempFile = new File(newFilePath + ".patching");
        JSONObject result = new JSONObject();
        try {
            result.put("newFilePath", newFilePath);
            File parent = newFile.getParentFile();
            // Missing parent directories of the target are created so the temporary file can be
            // written beside it.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The argument order is old file, output file, then patch file.
            FileUI.patch(new File(oldFilePath), tempFile, new File(patchFilePath));
            // renameTo returns false instead of throwing, so a failed rename becomes an
            // IOException that reaches the fail path. For example, with newFilePath /x/a.bin the
            // work goes to /x/a.bin.patching, which is then renamed to /x/a.bin.
            if (!tempFile.renameTo(newFile)) {
                throw new IOException("rename failed: " + newFilePath);
            }
            GalaLogManager.i(TAG, "增量更新成功: " + newFilePath);
            GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_patch_success", result.toString());
        } catch (Exception e) {
            GalaLogManager.e(TAG, "增量更新失败: " + newFilePath, e);
            // Removes the partial temporary file; the result of the delete is ignored.
            tempFile.delete();
            try {
                // String.valueOf turns a null message into the text "null", so reason is never a
                // JSON null.
                result.put("reason", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
            GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_patch_fail", result.toString());
        }
    }
}
