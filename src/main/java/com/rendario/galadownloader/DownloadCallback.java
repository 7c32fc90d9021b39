package com.rendario.galadownloader;

import java.io.File;

/**
 * 描述：下载回调方法
 */

public interface DownloadCallback {
    // 下载开始，参数：总长度，单位：【byte】
    void onStart(long totalLength);

    // 下载进度，参数：当前已下载的长度，总长度，单位：【byte】
    void onProgress(long currentLength, long totalLength);

    // 下载暂停
    void onPause();

    // 下载取消
    void onCancel();

    // 下载完成，参数：存放最终下载文件的对象
    void onComplete(File file);

    // 下载异常，参数：异常信息
    void onError(String errorMsg);
}
