/*
 * Contract for the two managers that GalaDownloader picks between by mode: init takes the config,
 * download starts a task and returns its id, and cancel, cancelAll, release and the support checks
 * act per manager.
 */
package com.rendario.galadownloader;

import java.io.File;

/**
 * 描述：下载器对外公开的API接口
 */

public interface IDownloadManager {

    void notifyDownloadStart(String downloadUrl, long totalBytes);

    void notifyDownloadProgress(String downloadUrl, long currentBytes, long totalBytes);

    void notifyDownloadPause(String downloadUrl);

    void notifyDownloadCancel(String downloadUrl);

    void notifyDownloadComplete(String downloadUrl, File downloadFile);

    void notifyDownloadError(String downloadUrl, String errorMsg);

    void init(DownloadConfig config);

    // 带回调的下载方法
    String download(String downloadUrl,
                    String title,
                    String fileName,
                    boolean allowMobileNetwork,
                    boolean showNotification,
                    DownloadCallback callback);

    /**
     * Through GalaDownloader.cancel this receives the id that download returned.
     */
    void cancel(String downloadUrl);

    void cancelAll();

    void release();

    boolean supportPause();

    boolean supportResume();

}
