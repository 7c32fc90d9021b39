/*
 * Immutable outcome of a download speed test, created only through its two factory methods.
 */
package com.rendario.galabasesdk.galalog.netdiagnose;

/**
 * 下载测速结果
 */
public class DownloadResult {

    public final boolean success;
    /**
     * 下载的字节数
     */
    public final long contentLength;
    /**
     * 耗时（毫秒）
     */
    public final long costMillis;
    public final Exception exception;

    private DownloadResult(boolean success, long contentLength, long costMillis, Exception exception) {
        this.success = success;
        this.contentLength = contentLength;
        this.costMillis = costMillis;
        this.exception = exception;
    }

    public static DownloadResult success(long contentLength, long costMillis) {
        return new DownloadResult(true, contentLength, costMillis, null);
    }

    /**
     * Failure results carry zero length, zero time and the exception passed in; success results
     * carry a null exception.
     */
    public static DownloadResult failure(Exception e) {
        return new DownloadResult(false, 0, 0, e);
    }
}
