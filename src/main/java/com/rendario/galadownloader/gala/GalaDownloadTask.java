/*
 * Downloads one URL into a file under the configured download path on whatever thread runs it, and
 * reports start, progress and the outcome (complete, pause, cancel or error) to an optional
 * callback. The constructor works out the file name and removes any older file of that name. run()
 * makes a blocking request through a client shared by every task and streams the body into the
 * file. cancel() can be called from another thread: it sets a volatile flag, aborts the call and
 * deletes the file on a new thread, while the read loop checks the flags after each read.
 */
package com.rendario.galadownloader.gala;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.DownloadCallback;
import com.rendario.galadownloader.DownloadConfig;
import com.rendario.galadownloader.Utils;

import gala.okhttp3.Call;
import gala.okhttp3.OkHttpClient;
import gala.okhttp3.Request;
import gala.okhttp3.Response;
import gala.okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务
 */
public class GalaDownloadTask implements Runnable {
    // 共享OkHttpClient
    private static final OkHttpClient sharedOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Size of each read from the response stream; one onProgress call follows each chunk written.
     */
    private static final int BUFFER_SIZE = 8192;

    private String url;
    private DownloadConfig config;
    private DownloadCallback listener;
    private File targetFile;
    private String title;
    private String fileName;
    /**
     * Body length plus bytes already in the file; while the server sends no length this holds -1
     * plus that count, until the stream ends.
     */
    private long totalBytes;
    /**
     * Write offset and progress count; it starts at 0 and grows by each chunk written, and when
     * above 0 writing resumes at this offset.
     */
    private long downloadedBytes;

    /**
     * Written by other threads and read by the download loop; volatile so the loop sees a change
     * without locking.
     */
    private volatile boolean isPaused;
    private volatile boolean isCancelled;

    private OkHttpClient okHttpClient;
    /**
     * The call is kept so that cancel() can abort a blocking execute() or read. It is volatile,
     * like the flags, so a cancel() that comes before it is set is seen by download().
     */
    private volatile Call downloadCall;

    /**
     * 获取文件名
     * @return 文件名（包含后缀，优先取title，title无后缀时用title+url后缀，无title则用url文件名）
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * config must not be null, since its download path is read below. Example: title "report" with
     * a URL file name "data.zip" gives "report.zip"; title "notes.txt" is kept as is.
     */
    public GalaDownloadTask(String url, String title, DownloadConfig config, DownloadCallback listener) {
        this.url = url;
        this.config = config;
        this.listener = listener;
        // 使用静态共享的 OkHttpClient
        this.okHttpClient = sharedOkHttpClient;
        this.title = title;
        // 生成文件名
        if (title == null || title.isEmpty()) {
            // 无title，直接用url文件名
            fileName = Utils.getFileNameFromUrl(url);
        } else {
            // 有title，判断是否已带后缀
            if (title.contains(".")) {
                // title带后缀，直接用title
                fileName = title;
            } else {
                // title不带后缀，取url后缀
                String urlFileName = Utils.getFileNameFromUrl(url);
                int dotIndex = urlFileName.lastIndexOf('.');
                // dotIndex > 0 leaves a name with no dot, or one starting with a dot such as
                // ".cache", without extension; for "data.zip" dotIndex is 4 and the extension is
                // ".zip".
                String extension = dotIndex > 0 ? urlFileName.substring(dotIndex) : "";
                fileName = title + extension;
            }
        }
        targetFile = new File(config.getDownloadPath(), fileName);

        // 检查文件是否已存在，如果存在则删除重新下载
        if (targetFile.exists()) {
            try {
                GalaLogManager.d("GalaDownloader-GalaDownloadTask", "文件已存在，删除旧文件: " + targetFile.getAbsolutePath());
                // The result of delete() is not checked here, unlike in cancel().
                targetFile.delete();
            } catch (Exception e) {
                GalaLogManager.e("GalaDownloader-GalaDownloadTask", e.getMessage());
            }
        }
    }

    @Override
    public void run() {
        // Catches anything download() lets escape, such as unchecked exceptions from the client or
        // a callback, and reports its message as an error.
        try {
            download();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    private void download() {
        Request.Builder builder = new Request.Builder()
                .url(url);

        // Stored before execute() so that cancel() on another thread can abort this exact call.
        downloadCall = okHttpClient.newCall(builder.build());
        // cancel() 早于上一行时由这里中断请求
        if (isCancelled) {
            downloadCall.cancel();
        }

        Response response;
        try {
            // Blocks this thread until the headers arrive or one of the shared client's 30-second
            // timeouts runs out.
            response = downloadCall.execute();
        } catch (IOException e) {
            GalaLogManager.e("GalaDownloader-GalaDownloadTask", e.getMessage());
            if (listener != null) {
                // 请求被 cancel() 中断时按取消上报
                if (isCancelled) listener.onCancel(); else listener.onError(e.getMessage());
            }
            return;
        }

        if (!response.isSuccessful()) {
            // Closed here because the finally block that closes the body is not reached on this
            // path.
            response.close();
            if (listener != null) {
                listener.onError("response is not successful");
            }
            return;
        }

        ResponseBody body = response.body();
        if (body == null) {
            if (listener != null) {
                listener.onError("response body is null");
            }
            return;
        }

        // 获取文件总大小
        totalBytes = body.contentLength() + downloadedBytes;
        if (listener != null) {
            listener.onStart(totalBytes);
        }

        RandomAccessFile fos = null;
        InputStream is = null;

        try {
            // "rw" creates the file if it is missing and does not truncate an existing one.
            fos = new RandomAccessFile(targetFile, "rw");

            if (downloadedBytes > 0) {
                // 断点下载
                fos.seek(downloadedBytes);
            }

            is = body.byteStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            try {
                while ((len = is.read(buffer)) != -1) {
                    // The flags are checked after each read. The chunk just read is not written;
                    // the status check below reports.
                    if (isPaused || isCancelled) {
                        break;
                    }

                    fos.write(buffer, 0, len);
                    downloadedBytes += len;

                    if (listener != null) {
                        listener.onProgress(downloadedBytes, totalBytes);
                    }
                }
                // A body of unknown length (chunked, -1) is whole once its stream has ended.
                if (totalBytes < 0) {
                    totalBytes = downloadedBytes;
                }
            } catch (IOException e) {
                if (isCancelled) {
                    // 下载已取消，忽略IO异常
                    GalaLogManager.i("GalaDownloader-GalaDownloadTask", "下载已取消，忽略IO异常: " + e.getMessage());
                } else {
                    // 非取消导致的IO异常，正常处理
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }
            }

            // Cancel is checked before pause, and both come before the completion check, so a loop
            // stopped by either flag is not reported as complete.
            if (isCancelled) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else if (isPaused) {
                if (listener != null) {
                    listener.onPause();
                }
            } else if (downloadedBytes >= totalBytes) {
                // Example: totalBytes 1000, 1000 bytes written, and a file length of 1000 leads to
                // onComplete; any other file length leads to the error below.
                if (targetFile.exists() && targetFile.length() == totalBytes) {
                    // 下载完成且文件存在且文件大小正确
                    if (listener != null) {
                        listener.onComplete(targetFile);
                    }
                } else if (downloadedBytes >= totalBytes) {
                    // 已下载字节数达到总大小，但文件大小不符，文件可能不完整
                    if (listener != null) {
                        listener.onError("文件下载可能不完整");
                    }
                }
            }

        } catch (Exception e) {
            // Reached when opening, seeking or writing the file fails, or when a callback throws.
            GalaLogManager.w("GalaDownloader-GalaDownloadTask", e.getMessage());
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                body.close();
            } catch (IOException e) {
                GalaLogManager.e("GalaDownloader-GalaDownloadTask", e.getMessage());
            }
        }
    }

    /**
     * Can be called before or during download(). The flag is set first, so a call created later is
     * cancelled in download(). The file is deleted on a new thread so the caller does not wait on
     * disk I/O, and this can happen while the download thread still has the file open.
     */
    public void cancel() {
        isCancelled = true;
        
        // 先取消网络请求
        if (downloadCall != null) {
            try {
                downloadCall.cancel();
            } catch (Exception e) {
                GalaLogManager.e("GalaDownloader-GalaDownloadTask", "取消下载调用时出错: " + e.getMessage());
            }
        }
        
        // 在后台线程删除文件
        new Thread(() -> {
            if (targetFile.exists()) {
                try {
                    boolean deleted = targetFile.delete();
                    if (!deleted) {
                        GalaLogManager.e("GalaDownloader-GalaDownloadTask", "无法删除文件: " + targetFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    GalaLogManager.e("GalaDownloader-GalaDownloadTask", "删除文件时出错: " + e.getMessage());
                }
            }
        }).start();
    }
}
