/*
 * call splits filePaths on {#}, keeps only paths that are existing regular files, and hands the
 * list to zipAndUpload on a new thread. zipAndUpload zips the files into a millisecond-named zip
 * in FileUtil's temp directory and uploads it through DeviceLogOssManager. It deletes the zip on
 * each outcome, and dispatchResult chooses the success or failure event.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.gala.okhttp.oss.DeviceLogOssManager;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.zip.ZipHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import net.rendario.support.pub.bean.proto.GameInfoProtos;

/**
 * 上传游戏文件：data 为 JSON {"filePaths": "a{#}b"（文件的绝对路径）, "ossUrl"（上传地址）}，返回 ""；
 * 在新线程中把存在的文件压缩为一个 zip 后上传，成功发 "gala_base_on_upload_file_succ"（{"ossUrl"}），
 * 失败发 "gala_base_on_upload_file_fail"（{"ossUrl", "message"}）。zip 在上传后删除。
 */
public class UploadGameFilesToOss implements GalaSdkIFunction {
    @Override
    public Object call(String data, final Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            final String ossUrl = json.getString("ossUrl");
            final List<File> files = new ArrayList<>();
            // The regex escapes the braces, so "a{#}b" yields a and b; paths that are missing or
            // are directories are dropped silently.
            for (String path : json.getString("filePaths").split("\\{#\\}")) {
                File file = new File(path);
                if (file.isFile()) {
                    files.add(file);
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    zipAndUpload(activity, ossUrl, files);
                }
            }).start();
        } catch (Exception e) {
            // A missing ossUrl or filePaths is only logged, so the game gets no event in that
            // case.
            GalaLogManager.e(e);
        }
        return "";
    }

    private static void zipAndUpload(Activity activity, final String ossUrl, List<File> files) {
        // If no path passed the filter, the failure is reported without creating a zip.
        if (files.isEmpty()) {
            dispatchResult(false, ossUrl, "没有可上传的文件");
            return;
        }
        final File zipFile = new File(FileUtil.getTempDirForCopyingFiles(activity), System.currentTimeMillis() + ".zip");
        try {
            ZipHelper.zipFiles(zipFile, files);
        } catch (Exception e) {
            // A partly written zip is removed before the compression error is reported.
            zipFile.delete();
            dispatchResult(false, ossUrl, "压缩失败：" + e);
            return;
        }
        GameInfoProtos.DeviceLogOss oss = GameInfoProtos.DeviceLogOss.newBuilder().setOssUrl(ossUrl).build();
        DeviceLogOssManager.uploadFile(oss, zipFile.getAbsolutePath(), new DeviceLogOssManager.UploadFileCallback() {
            @Override
            public void onSuccess() {
                // The zip is only a temporary copy, so it is deleted before the result is
                // reported, on both outcomes.
                zipFile.delete();
                dispatchResult(true, ossUrl, "");
            }

            @Override
            public void onFail(Exception exception) {
                zipFile.delete();
                dispatchResult(false, ossUrl, String.valueOf(exception));
            }
        });
    }

    /**
     * The success payload carries only ossUrl; message is added only for failures, e.g.
     * {"ossUrl":"...","message":"..."}.
     */
    private static void dispatchResult(boolean success, String ossUrl, String message) {
        try {
            JSONObject jsonObjInfo = new JSONObject();
            jsonObjInfo.put("ossUrl", ossUrl);
            if (!success) {
                jsonObjInfo.put("message", message);
            }
            GalaBaseSdkInteractionHelper.dispatchEventToGame(success ? "gala_base_on_upload_file_succ" : "gala_base_on_upload_file_fail", jsonObjInfo.toString());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }
}
