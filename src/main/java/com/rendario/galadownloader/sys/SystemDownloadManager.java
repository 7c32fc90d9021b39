/*
 * Wraps the Android system DownloadManager as one shared IDownloadManager. download() enqueues a
 * request that writes to a temporary, suffixed file name under the configured download path, and
 * records the task in parallel maps keyed by the URL (used as the task key) and by the system
 * download ID. Two paths report outcomes: a broadcast receiver for ACTION_DOWNLOAD_COMPLETE, and a
 * polling task that queries each recorded download every 200 ms and reports progress, pause,
 * success or failure. On success onComplete renames the temporary file to its final name, and the
 * completion, error and cancel notifiers post callbacks to the main thread and clear the task's
 * entries, with polling stopping once no task remains. init must run before download, and release
 * unregisters the receiver, shuts the executor, cancels downloads and clears every map.
 */
package com.rendario.galadownloader.sys;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.DownloadCallback;
import com.rendario.galadownloader.DownloadConfig;
import com.rendario.galadownloader.IDownloadManager;
import com.rendario.galadownloader.Utils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Most reads and writes of the task maps and the monitor fields happen while holding this object's
 * monitor. The receiver thread, the polling thread and the main thread all touch this shared
 * state, so those blocks keep a task's entries consistent with each other.
 */
public class SystemDownloadManager implements IDownloadManager {
    /**
     * Volatile so the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile SystemDownloadManager instance;
    /**
     * Set the first time download() registers the receiver and cleared by release(), so the
     * receiver is registered once per instance.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Read and written under the lock. It is true from the moment a poll is scheduled until
     * stopMonitor or release runs, and it keeps a second poll from being scheduled.
     */
    private boolean isMonitorRunning = false;
    /**
     * Fetched lazily in download(). The receiver, the poller and cancel() use it without a null
     * check, and they only reach it once a task exists.
     */
    private DownloadManager systemDownloadManager;
    private Context context;
    private DownloadConfig config;
    /**
     * Runs on the main thread for each download-complete broadcast. It settles the task as
     * success, failure or cancel and then clears it directly, whether or not a callback was
     * registered.
     */
    private BroadcastReceiver  downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 从广播 Intent 中获取下载任务的 ID
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // -1 is the fallback when the broadcast carries no ID, and such broadcasts are
            // dropped.
            if (downloadId != -1) {
                GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download Stop: " + downloadId);

                // 获取下载任务的URL
                String taskKey = null;
                // Read under the lock so the lookup does not interleave with removeTaskOnComplete
                // clearing the same ID.
                synchronized (SystemDownloadManager.this) {
                    if (downloadIdToUrlMap != null) {
                        taskKey = downloadIdToUrlMap.get(downloadId);
                    }
                }

                // Broadcasts for IDs this instance never recorded, or has already cleared (for
                // example after a poll handled the task), stop here.
                if (taskKey != null) {
                    // 查询下载状态
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = null;
                    try {
                        cursor = systemDownloadManager.query(query);
                        // A missing row means the system no longer holds the download, for
                        // instance after cancel() removed it. That case is reported as a cancel,
                        // not an error.
                        if (cursor != null && cursor.moveToFirst()) {
                            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int totalBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                            int status = cursor.getInt(statusIndex);
                            long totalBytes = cursor.getLong(totalBytesIndex);
                            // Any status other than success is treated as a failure, and
                            // COLUMN_REASON is turned into a message.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                //下载完成
                                onComplete(taskKey, totalBytes);

                            } else {
                                int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                                int reason = cursor.getInt(reasonIndex);
                                String errorMessage = getErrorMessage(reason);
                                GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status2 error: " +errorMessage + "， code： " +reason);
                                //下载失败
                                notifyDownloadError(taskKey, errorMessage);
                            }
                        } else {
                            GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status2 任务异常取消");
                            notifyDownloadCancel(taskKey);
                        }
                    } catch (Exception e) {
                        GalaLogManager.d("GalaDownloader-SystemDownloadManager", e.toString());
                        notifyDownloadError(taskKey, "任务异常");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Runs after whichever branch fired. It is harmless when a posted notifier
                    // later calls it again for the same key, because the second call finds no ID.
                    removeTaskOnComplete(taskKey);
                }
            }
        }
    };

    private ScheduledExecutorService progressMonitorExecutor;
    private ScheduledFuture<?> monitorFuture;

    /**
     * Filled only when download() gets a non-null callback. It also serves as the duplicate-URL
     * check, and each notifier removes its entry after a terminal callback.
     */
    private ConcurrentHashMap<String, DownloadCallback> urlToCallBackMap = new ConcurrentHashMap<>();    // taskKey: callback
    /**
     * One entry per active task. Its emptiness is what stops the poller.
     */
    private ConcurrentHashMap<String, Long> urlToDownloadIdMap = new ConcurrentHashMap<>();    // taskKey: downloadId
    /**
     * Reverse of the previous map, so the receiver can go from a broadcast ID back to the task
     * key.
     */
    private ConcurrentHashMap<Long, String> downloadIdToUrlMap = new ConcurrentHashMap<>();    // downloadId: taskKey

    /**
     * Holds the temporary name written by the system. onComplete removes it, which makes
     * completion handling run once per task.
     */
    private ConcurrentHashMap<Long, String> downloadIdToFileNameMap = new ConcurrentHashMap<>();    // downloadId: fileKey
    /**
     * Only filled for a non-empty title. onComplete uses it to choose the final file name.
     */
    private ConcurrentHashMap<Long, String> downloadIdToTitleMap = new ConcurrentHashMap<>();   // downloadId: title
    /**
     * Every callback is posted here, so DownloadCallback methods run on the main thread whichever
     * thread noticed the event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SystemDownloadManager() {
    }

    /**
     * Double-checked locking: the synchronized block runs only while the instance is still null.
     */
    public static SystemDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SystemDownloadManager.class) {
                if (instance == null) {
                    instance = new SystemDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets context and config, which download(), release() and onComplete dereference without
     * checks, so it must come first.
     */
    @Override
    public void init(DownloadConfig config) {
        this.config = config;
        this.context = config.getContext();
    }

    /**
     * Order matters here. Downloads are cancelled before the maps are cleared, so cancel() can
     * still find their IDs, and clearing afterwards makes later broadcasts for them find no task.
     * No callbacks are posted for these cancellations.
     */
    @Override
    public void release() {
        // 注销广播接收器
        if (isReceiverRegistered) {
            try {
                // unregisterReceiver throws if the receiver is not registered, and that is ignored
                // here. The flag then stays true.
                context.unregisterReceiver(downloadCompleteReceiver);
                isReceiverRegistered = false;
            } catch (Exception e) {
                // 忽略广播接收器注销异常
            }
        }

        // 关闭线程池
        synchronized (this) {
            // The next download's startProgressMonitor then schedules on a new executor.
            isMonitorRunning = false;
        }
        // Waits up to one second for an in-flight poll to finish, then interrupts it.
        if (progressMonitorExecutor != null && !progressMonitorExecutor.isShutdown()) {
            progressMonitorExecutor.shutdown();
            try {
                // 尝试优雅关闭线程池，等待任务完成
                if (!progressMonitorExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                    // 如果超时，强制关闭
                    progressMonitorExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // 在关闭线程池时被中断，强制关闭
                progressMonitorExecutor.shutdownNow();
            }
        }

        // 取消所有下载任务
        cancelAllDownloads();

        // 清理资源
        urlToCallBackMap.clear();
        // With these cleared, any poll or broadcast still arriving finds no task and does nothing.
        urlToDownloadIdMap.clear();
        downloadIdToUrlMap.clear();
        downloadIdToFileNameMap.clear();
        downloadIdToTitleMap.clear();

        // 清理Handler
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes a snapshot under the lock, then cancels each task outside it. The system-side removal
     * is then seen by the next poll as a missing row.
     */
    public void cancelAllDownloads() {
        String[] taskKeys;
        synchronized (this) {
            taskKeys = urlToDownloadIdMap.keySet().toArray(new String[0]);
        }

        for (String taskKey : taskKeys) {
            cancel(taskKey);
        }
    }

    /**
     下载文件
     @param url 下载url
     @param title 文件名称
     @param description 描述
     @param isAllowMobile 是否允许走移动网络下载
     @param isShowNotification 是否显示下载通知栏
     @param callback 下载回调
     */
    @Override
    public String download(String url, String title, String description, boolean isAllowMobile, boolean isShowNotification, DownloadCallback callback) {

        // Fetched on first use. It needs the context set by init().
        if (systemDownloadManager == null) {
            systemDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // 检查是否已经在下载
        for (String existingKey : urlToCallBackMap.keySet()) {
            // Only tasks started with a callback are in this map, so only those are found. The
            // caller then gets onError and the existing key back.
            if (existingKey.equals(url)) {
                GalaLogManager.i("GalaDownloader-SystemDownloadManager", "URL已经在下载中: " + url);
                if (callback != null) {
                    callback.onError("已经在下载中");
                }
                return existingKey; // 返回已存在的 taskKey
            }
        }

        // 注册下载完成广播接收器
        if (!isReceiverRegistered) {
            // Registered on the first download only.
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From Android 8.0 the overload with an export flag is used; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(downloadCompleteReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(downloadCompleteReceiver, filter);
            }
            isReceiverRegistered = true;
        }

        // Base name for both the temporary file and, when there is no title, the final file.
        String fileName = Utils.getFileNameFromUrl(url);

        // 提取原始文件名和扩展名
        String originalFileName = fileName;
        String fileExtension = "";

        // dotIndex > 0 leaves a leading-dot name such as ".cfg" without an extension.
        // "pack.tar.gz" gives base "pack.tar" and extension "gz".
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            originalFileName = fileName.substring(0, dotIndex);
            fileExtension = fileName.substring(dotIndex + 1);
        }

        // With no extension in the URL name, the title's extension is borrowed: URL name
        // "download" with title "game.apk" gives extension "apk".
        if (TextUtils.isEmpty(fileExtension) && !TextUtils.isEmpty(title)) {
            int titleDotIndex = title.lastIndexOf('.');
            if (titleDotIndex > 0) {
                fileExtension = title.substring(titleDotIndex + 1);
            }
        }

        // 添加唯一识别码
        String uniqueId = UUID.randomUUID().toString().substring(0, 8);

        // 构造唯一的文件名
        String uniqueFileName = originalFileName + "_" + uniqueId + (TextUtils.isEmpty(fileExtension) ? "" : "." + fileExtension);

        // Name of the temporary file inside the download directory. It is stored per download ID
        // for onComplete to find.
        final String fileKey = uniqueFileName;

        // Stored before enqueue so that the enqueue-failure error below can still reach the
        // caller.
        if (callback != null) {
            synchronized (this) {
                urlToCallBackMap.put(url, callback);
            }
        }

        // 设置下载文件的URI
        String downloadTitle = TextUtils.isEmpty(title) ? fileName : title;

        // downloadTitle only labels the system notification. The final file name is chosen later
        // from the stored title.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(downloadTitle);
        // Creates the download directory if absent; the mkdirs result is not checked.
        java.io.File file = new java.io.File(config.getDownloadPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // Removes any leftover file under the same temporary name before the system writes there.
        java.io.File existingFile = new java.io.File(config.getDownloadPath(), fileKey);
        if (existingFile.exists()) {
            try {
                GalaLogManager.i("GalaDownloader-SystemDownloadManager", "文件已存在，删除文件: " + existingFile.getAbsolutePath());
                existingFile.delete();
            } catch (Exception e) {
                GalaLogManager.e("GalaDownloader-SystemDownloadManager", "删除文件失败: " + e.getMessage());
            }
        }
        request.setDestinationUri(getDownloadDestinationUri(config.getDownloadPath(), fileKey));

        // 设置通知栏可见性
        if (isShowNotification) {
            // Visible while running and kept after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }

        // 设置网络类型
        if (isAllowMobile) {
            // Without mobile data allowed, the system waits for Wi-Fi before transferring.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }

        // If enqueue throws, nothing is recorded in the ID maps. The posted error then clears the
        // callback entry, and the URL is still returned.
        long downloadId = -1;
        try {
            downloadId = systemDownloadManager.enqueue(request);
        } catch (Exception e) {
            notifyDownloadError(url, "下载失败，请检查权限");
            return url;
        }

        // All ID maps are written in one locked block, so the receiver and the poller never see a
        // task with only some of its entries.
        synchronized (this) {
            urlToDownloadIdMap.put(url, downloadId);
            downloadIdToUrlMap.put(downloadId, url);
            downloadIdToFileNameMap.put(downloadId, fileKey); // 存储文件名
            if (!TextUtils.isEmpty(title)) {
                downloadIdToTitleMap.put(downloadId, title);
            }
        }
        // Total is reported as 0 because the size is not known yet; the poll reports real sizes
        // later.
        notifyDownloadStart(url, 0);
        // Called on every download; it returns at once if a poll is already scheduled.
        startProgressMonitor();

        // The URL itself is the task key, which callers pass to cancel().
        return url;
    }

    public android.net.Uri getDownloadDestinationUri(String downloadDir, String fileName) {
        java.io.File file = new java.io.File(downloadDir, fileName);
        return android.net.Uri.fromFile(file);
    }

    /**
     * Starts at most one polling task. It runs under the lock, as stopMonitor does, so concurrent
     * download() calls schedule only once and a stop under way cannot cancel the new schedule. An
     * executor shut down by an earlier stop is replaced.
     */
    private synchronized void startProgressMonitor() {
        if (isMonitorRunning) {
            return;
        }
        isMonitorRunning = true;

        // 只有在executor不存在或已关闭时才创建新的
        if (progressMonitorExecutor == null || progressMonitorExecutor.isShutdown()) {
            progressMonitorExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        // Starts immediately and then waits 200 ms after each run ends. On a single thread, polls
        // never overlap.
        monitorFuture = progressMonitorExecutor.scheduleWithFixedDelay(() -> {
            try {
                String[] taskKeysSnapshot;
                synchronized (SystemDownloadManager.this) {
                    // The poll stops itself when no task is left. stopMonitor re-enters the lock
                    // this thread already holds, and its non-interrupting cancel lets this run
                    // return normally.
                    if (urlToDownloadIdMap.isEmpty()) {
                        stopMonitor();
                        return;
                    }
                    taskKeysSnapshot = urlToDownloadIdMap.keySet().toArray(new String[0]);
                }

                for (String taskKey : taskKeysSnapshot) {
                    Long downloadId;
                    synchronized (SystemDownloadManager.this) {
                        // A task cleared between the snapshot and this lookup is skipped.
                        downloadId = urlToDownloadIdMap.get(taskKey);
                        if (downloadId == null) {
                            continue;
                        }
                    }

                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                    Cursor cursor = null;
                    try {
                        cursor = systemDownloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            int bytesSoFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            int totalBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                            // The system reports the total as -1 until the size is known, and that
                            // value is passed on unchanged in progress callbacks.
                            long bytesSoFar = cursor.getLong(bytesSoFarIndex);
                            long totalBytes = cursor.getLong(totalBytesIndex);

                            // A queued (pending) download is reported as progress, usually with 0
                            // bytes so far.
                            if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                                notifyDownloadProgress(taskKey, bytesSoFar, totalBytes);
                            } else if (status == DownloadManager.STATUS_PAUSED) {
                                // Sent on every poll while the system keeps the download paused,
                                // so about five times a second.
                                notifyDownloadPause(taskKey);
                                GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status pause");
                            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                //下载完成
                                onComplete(taskKey, totalBytes);
                                GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status complete");
                            } else {
                                //下载失败或取消
                                GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status error: " + status);
                                // Unlike the receiver, this path does not read COLUMN_REASON, so a
                                // fixed message is sent.
                                notifyDownloadError(taskKey, "任务失败或取消");
                            }
                        } else {
                            GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status 任务异常取消");
                            // No row means the download was removed from the system, for example
                            // by cancel().
                            notifyDownloadCancel(taskKey);
                        }
                    } catch (Exception e) {
                        GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error monitoring download progress for task " + taskKey, e);
                        // A failure while querying one task ends that task with an error, and the
                        // loop moves on to the rest.
                        notifyDownloadError(taskKey, "任务监控异常");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches everything so no exception escapes the scheduled task; an escaping
                // exception would suppress all later runs of scheduleWithFixedDelay.
                GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error in progress monitor", e);
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized and guarded by the flag, so repeated calls, from the poll or from
     * removeTaskOnComplete, act once per start.
     */
    private synchronized void stopMonitor() {
        if (!isMonitorRunning) {
            return;
        }
        isMonitorRunning = false;

        if (monitorFuture != null && !monitorFuture.isCancelled()) {
            // Does not interrupt, because the caller may be the running poll itself.
            monitorFuture.cancel(false);
            monitorFuture = null;
        }

        if (progressMonitorExecutor != null && !progressMonitorExecutor.isShutdown()) {
            // Shut down here; startProgressMonitor then makes a new executor on the next download.
            progressMonitorExecutor.shutdown();
        }

        GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Progress monitor stopped");
    }

    /**
     * Maps the system failure reason codes to fixed messages; any other reason code gets the
     * default message.
     */
    private String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case DownloadManager.ERROR_CANNOT_RESUME:
                return "无法恢复下载";
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                return "未找到存储设备";
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                return "文件已存在";
            case DownloadManager.ERROR_FILE_ERROR:
                return "文件错误";
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                return "HTTP数据错误";
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                return "存储空间不足";
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                return "重定向次数过多";
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                return "未处理的HTTP代码";
            default:
                return "未知错误";
        }
    }

    /**
     * Can be reached twice for one task, from the receiver and from a poll, even at once. The
     * first run takes the temporary file's name under the lock, so a later run finds none and
     * sends no second completion. For the final name, a title with a dot is used as is. A title
     * without a dot gets the URL's extension, so title "game" with ".../pack.zip" gives
     * "game.zip". With no title, the URL's file name is used.
     */
    private void onComplete(String taskKey, long totalBytes) {
        String fileKey = null;
        String downloadTitle = null;

        synchronized (SystemDownloadManager.this) {

            Long downloadId = null;
            if (urlToDownloadIdMap != null && downloadIdToFileNameMap != null) {
                downloadId = urlToDownloadIdMap.get(taskKey);
            }
            if (downloadId != null) {
                // 获取存储的唯一文件名
                fileKey = downloadIdToFileNameMap.remove(downloadId);
                // 获取存储的原始文件名
                downloadTitle = downloadIdToTitleMap != null ? downloadIdToTitleMap.get(downloadId) : null;
            }
        }

        // 发送最终进度
        notifyDownloadProgress(taskKey, totalBytes, totalBytes);
        GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status2 下载完成");

        File file = null;
        if (fileKey != null) {
            // The file the system wrote, under the suffixed temporary name.
            File tempFile = new File(config.getDownloadPath(), fileKey);

            // 确定最终文件名
            if (!TextUtils.isEmpty(downloadTitle)) {
                if (downloadTitle.contains(".")) {
                    file = new File(config.getDownloadPath(), downloadTitle);
                } else {
                    // The extension keeps its dot. A URL name without a dot leaves the title as it
                    // is, so "game" with ".../pack" gives "game".
                    String originalFileName = Utils.getFileNameFromUrl(taskKey);
                    int dotIndex = originalFileName.lastIndexOf('.');
                    String fileExtension = "";
                    if (dotIndex > 0) {
                        fileExtension = originalFileName.substring(dotIndex);  // 包括点号
                    }
                    file = new File(config.getDownloadPath(), downloadTitle + fileExtension);
                }

            } else {
                // Without a title, the final name is the URL's file name, so the random suffix is
                // dropped.
                file = new File(config.getDownloadPath(),Utils.getFileNameFromUrl(taskKey));
            }

            if (tempFile.exists()) {
                // An existing file with the final name is deleted first so renameTo can take its
                // place.
                if (file.exists()) {
                    file.delete();
                }
                boolean renamed = tempFile.renameTo(file);
                if (!renamed) {
                    GalaLogManager.e("GalaDownloader-SystemDownloadManager", "重命名文件失败: " + tempFile.getAbsolutePath() + " -> " + file.getAbsolutePath());
                } else {
                    GalaLogManager.d("GalaDownloader-SystemDownloadManager", "重命名文件成功: " + tempFile.getAbsolutePath() + " -> " + file.getAbsolutePath());
                }
                // A failed rename leaves the data under the temporary name, which is reported instead.
                notifyDownloadComplete(taskKey, renamed ? file : tempFile);
            } else {
                // No completion callback is sent on this branch or the next.
                GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status2 获取下载的临时文件路径失败2");
            }
        }
        else {
            GalaLogManager.d("GalaDownloader-SystemDownloadManager", "Download status2 获取下载的临时文件路径失败");
        }
    }

    /**
     * Removes every ID-keyed entry of the task, and calling it again for the same key changes
     * nothing. The callback entry is left to the notifiers. When the last task goes, it stops the
     * poll outside this lock; stopMonitor takes the lock itself.
     */
    private void removeTaskOnComplete(String taskKey) {
        boolean shouldStopMonitor = false;

        synchronized (SystemDownloadManager.this) {
            Long downloadId = urlToDownloadIdMap.remove(taskKey);
            if (downloadId != null) {
                downloadIdToUrlMap.remove(downloadId);
                downloadIdToFileNameMap.remove(downloadId);
                downloadIdToTitleMap.remove(downloadId);
            }

            shouldStopMonitor = urlToDownloadIdMap.isEmpty();
        }

        if (shouldStopMonitor) {
            stopMonitor();
        }
    }

    /**
     * Only asks the system to remove the download. The result reaches the caller later, as a
     * cancel from a poll that finds no row. An unknown key does nothing.
     */
    @Override
    public void cancel(String url) {
        Long downloadId;
        synchronized (SystemDownloadManager.this) {
            downloadId = urlToDownloadIdMap.get(url);
        }

        if (downloadId != null) {
            systemDownloadManager.remove(downloadId);
        }
    }

    @Override
    public void cancelAll() {
        cancelAllDownloads();
    }

    @Override
    public boolean supportPause() {
        return false;
    }

    @Override
    public boolean supportResume() {
        return false;
    }

    @Override
    public void notifyDownloadStart(String url, long totalBytes) {
        DownloadCallback callback;
        synchronized (this) {
            callback = urlToCallBackMap.get(url);
        }

        if (callback != null) {
            mainHandler.post(() -> {
                try {
                    callback.onStart(totalBytes);
                } catch (Exception e) {
                    GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error in onStart callback for url " + url, e);
                }
            });
        }
    }

    @Override
    public void notifyDownloadProgress(String url, long loadBytes, long totalBytes) {
        DownloadCallback callback;
        synchronized (this) {
            callback = urlToCallBackMap.get(url);
        }

        if (callback != null) {
            mainHandler.post(() -> {
                try {
                    callback.onProgress(loadBytes, totalBytes);
                } catch (Exception e) {
                    GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error in onProgress callback for url " + url, e);
                }
            });
        }
    }

    @Override
    public void notifyDownloadPause(String url) {
        DownloadCallback callback;
        synchronized (this) {
            callback = urlToCallBackMap.get(url);
        }

        if (callback != null) {
            mainHandler.post(() -> {
                try {
                    callback.onPause();
                } catch (Exception e) {
                    GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error in onPause callback for url " + url, e);
                }
            });
        }
    }

    @Override
    public void notifyDownloadCancel(String url) {
        DownloadCallback callback;
        synchronized (this) {
            callback = urlToCallBackMap.get(url);
        }

        if (callback != null) {
            mainHandler.post(() -> {
                try {
                    // Clearing runs before the callback, so the task is gone even if onCancel
                    // throws.
                    removeTaskOnComplete(url);
                    callback.onCancel();
                } catch (Exception e) {
                    GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error in onCancel callback for url " + url, e);
                } finally {
                    synchronized (SystemDownloadManager.this) {
                        urlToCallBackMap.remove(url);
                    }
                }
            });
        }
    }

    @Override
    public void notifyDownloadComplete(String taskKey, File file) {
        DownloadCallback callback;
        synchronized (this) {
            callback = urlToCallBackMap.get(taskKey);
        }

        if (callback != null) {
            mainHandler.post(() -> {
                try {
                    removeTaskOnComplete(taskKey);
                    callback.onComplete(file);
                } catch (Exception e) {
                    GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error in onComplete callback for url " + taskKey, e);
                } finally {
                    synchronized (SystemDownloadManager.this) {
                        urlToCallBackMap.remove(taskKey);
                    }
                }
            });
        }
    }

    @Override
    public void notifyDownloadError(String url, String message) {
        DownloadCallback callback;
        synchronized (SystemDownloadManager.this) {
            callback = urlToCallBackMap.get(url);
        }

        if (callback != null) {
            mainHandler.post(() -> {
                try {
                    // Runs on the main thread before onError, so a caller that retries the same
                    // URL from onError finds the task entries already gone.
                    removeTaskOnComplete(url);
                    callback.onError(message);
                } catch (Exception e) {
                    GalaLogManager.e("GalaDownloader-SystemDownloadManager", "Error in onError callback for url " + url, e);
                } finally {
                    synchronized (SystemDownloadManager.this) {
                        urlToCallBackMap.remove(url);
                    }
                }
            });
        }
    }
}
