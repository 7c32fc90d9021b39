/*
 * Uploads a batch of log files for one device-log OSS request. start checks for an application
 * context, a non-empty OSS URL and a non-empty file list. It then starts a new thread that zips
 * the files into a single archive in a temp directory and passes the archive to
 * DeviceLogOssManager.uploadFile. The archive is deleted after both success and failure, but the
 * original files are deleted only after a successful upload. Every log line carries a bracketed
 * collect-type label that is built once in the constructor.
 */
package com.rendario.galabasesdk.galalog.logcat.online;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gala.okhttp.oss.DeviceLogOssManager;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.rendario.galabasesdk.utils.zip.ZipHelper;

import java.io.File;
import java.util.List;

import net.rendario.support.pub.bean.proto.GameInfoProtos;

/**
 * 上传日志文件任务
 */
class UploadFileTask {

    private static final String MODULE = "定向日志";

    private final GameInfoProtos.DeviceLogOss deviceLogOss;
    private final List<File> files;

    /**
     * Fixed at construction from the collect type, for example type 2 gives "[游戏]".
     * getFullLogMessage puts it in front of every message.
     */
    private final String LOG_TYPE;

    public UploadFileTask(GameInfoProtos.DeviceLogOss deviceLogOss, List<File> files) {
        this.deviceLogOss = deviceLogOss;
        this.files = files;
        this.LOG_TYPE = "[" + getCollectTypeName(deviceLogOss) + "]";
    }

    /**
     * Each precondition failure only logs and returns. Otherwise the work moves to a new thread,
     * so start returns before zipping or uploading has begun.
     */
    public void start() {

        final Context context = GalaContext.applicationContext;
        if (context == null) {
            GalaLogManager.w(MODULE, getFullLogMessage("GalaContext.applicationContext 为 null"));
            return;
        }

        if (TextUtils.isEmpty(deviceLogOss.getOssUrl())) {
            GalaLogManager.w(MODULE, getFullLogMessage("OSS 链接为空或者 null"));
            return;
        }

        if (files == null || files.isEmpty()) {
            GalaLogManager.i(MODULE, getFullLogMessage("待上传日志文件数量：0"));
            return;
        }

        GalaLogManager.d(MODULE, getFullLogMessage("待上传日志文件数量：" + files.size()));

        LogManager.platform().info("待上传日志文件数量：" + files.size(), "定向日志打点");

        new Thread(new Runnable() {
            @Override
            public void run() {
                zipAndUploadFile(context);
            }
        }).start();

    }

    private void zipAndUploadFile(Context context) {
        GalaLogManager.d(MODULE, getFullLogMessage("开始压缩日志文件"));

        final File tempDir = FileUtil.getTempDirForCopyingFiles(context);
        // The name comes from the current time in milliseconds, which gives each run its own
        // archive name inside the shared temp directory.
        final File zipFile = new File(tempDir, System.currentTimeMillis() + ".zip");

        try {
            // If zipping throws, the method returns before any upload is attempted and the
            // original files are left untouched.
            ZipHelper.zipFiles(zipFile, files);
        } catch (Exception e) {
            LogManager.platform().error(getFullLogMessage("日志文件压缩失败\n" + GalaLogManager.getThrowableStackTrace(e)), "Exception");
            GalaLogManager.e(MODULE, getFullLogMessage("日志文件压缩失败"));
            return;
        }

        GalaLogManager.d(MODULE, getFullLogMessage("开始上传日志文件"));

        // 上传文件
        DeviceLogOssManager.uploadFile(deviceLogOss, zipFile.getAbsolutePath(), new DeviceLogOssManager.UploadFileCallback() {
            @Override
            public void onSuccess() {
                GalaLogManager.d(MODULE, getFullLogMessage("日志文件上传成功"));

                // 删除日志压缩包
                GalaLogManager.d(MODULE, getFullLogMessage("删除日志压缩包文件，删除成功：" + zipFile.delete()));

                // 删除日志文件，遇到第一个删除失败的文件后不再继续删除
                boolean allDeleted = true;
                // After the first delete that returns false, allDeleted stays false and the
                // remaining files are skipped. For example, with three files where the second
                // delete fails, the third file is kept.
                for (File file : files) {
                    if (allDeleted) {
                        allDeleted = file.delete();
                    }
                }

                GalaLogManager.d(MODULE, getFullLogMessage("删除日志原始文件，全部删除成功：" + allDeleted));

                // 打点
                LogManager.platform().info("定向日志文件上传成功，本地文件全部删除是否成功：" + allDeleted, "定向日志打点");

            }

            @Override
            public void onFail(Exception exception) {
                GalaLogManager.w(MODULE, getFullLogMessage("日志文件上传失败, exception: " + exception));

                // 删除日志压缩包
                GalaLogManager.d(MODULE, getFullLogMessage("删除日志压缩包文件，删除成功：" + zipFile.delete()));

                // 打点
                LogManager.platform().info("定向日志文件上传失败，exception: " + Log.getStackTraceString(exception), "定向日志异常打点");
            }
        });
    }

    /**
     * Collect type 1 maps to the platform label and 2 to the game label. Any other value, or a
     * null request, maps to the unknown label.
     */
    private String getCollectTypeName(GameInfoProtos.DeviceLogOss deviceLogOss){
        if (deviceLogOss == null){
            return "未知";
        }

        switch (deviceLogOss.getCollectType()){
            case 1:
                return "平台";
            case 2:
                return "游戏";
            default:
                return "未知";
        }
    }

    private String getFullLogMessage(String message) {
        return LOG_TYPE + " " + message;
    }

}
