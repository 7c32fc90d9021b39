/*
 * Puts two download managers behind a lazily created singleton, picks one for each call by mode,
 * and reports every task event to the game as JSON under a single event name. download builds a
 * callback chain: WrapperCallback logs exceptions and drops incomplete progress while the activity
 * is paused, the callback from createDownloadCallback throttles progress, smooths speed and
 * dispatches, and the caller's callback comes last. Per-URL throttle and speed state lives in
 * static maps that pause, cancel, complete and error clear. taskModeMap routes cancel back to the
 * manager that started the task, and init must run before download.
 */
package com.rendario.galadownloader;

import android.app.Activity;

import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.gala.GalaDownloadManager;
import com.rendario.galadownloader.sys.SystemDownloadManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：下载器相关功能封装类
 */
public class GalaDownloader extends AbstractLifecycleObserver {
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 静态变量定义
    /**
     * gala下载器模式
     */
    public static final int MODE_GALA = 0;
    /**
     * 系统下载器模式
     */
    public static final int MODE_SYSTEM = 1;
    /**
     * 下载开始回调
     */
    public static final String CALLBACK_DOWNLOAD_START = "on_base_call_back_gala_download_start";
    /**
     * 下载进度回调
     */
    public static final String CALLBACK_DOWNLOAD_PROGRESS = "on_base_call_back_gala_download_progress";
    /**
     * 下载暂停回调
     */
    public static final String CALLBACK_DOWNLOAD_PAUSE = "on_base_call_back_gala_download_pause";
    /**
     * 下载完成回调
     */
    public static final String CALLBACK_DOWNLOAD_COMPLETE = "on_base_call_back_gala_download_complete";
    /**
     * 下载取消回调
     */
    public static final String CALLBACK_DOWNLOAD_CANCEL = "on_base_call_back_gala_download_cancel";
    /**
     * 下载错误回调
     */
    public static final String CALLBACK_DOWNLOAD_ERROR = "on_base_call_back_gala_download_error";
    // 速度平滑因子，值越小，速度变化越平滑
    private static final float SPEED_SMOOTHING_FACTOR = 0.3F;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 非静态变量定义
    private DownloadConfig config;
    /**
     * Maps the task id returned by a manager to the mode that started it, so cancel reaches the
     * same manager; only cancel and cancelAll remove entries.
     */
    private ConcurrentHashMap<String, Integer> taskModeMap = new ConcurrentHashMap<>();

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 是否暂停，Activity 暂停时不向游戏派发未完成的下载进度，其他正常流程保持不变
     */
    private static boolean isPaused = false;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile GalaDownloader instance;

    /**
     * These maps are keyed by download URL, not task id, so tasks for the same URL share entries;
     * the terminal callbacks remove the throttle and speed entries, while the last callback type
     * is only overwritten.
     */
    private static final ConcurrentHashMap<String, Integer> lastReportedProgressMap = new ConcurrentHashMap<>();

    private static final ConcurrentHashMap<String, String> lastCallbackTypeMap = new ConcurrentHashMap<>();

    /**
     * Time of the last progress event sent to the game; a missing entry reads as 0, which makes
     * the next progress call report at once.
     */
    private static final ConcurrentHashMap<String, Long> lastProgressCallbackTimeMap = new ConcurrentHashMap<>();

    private static final ConcurrentHashMap<String, Long> lastProgressCallbackBytesMap = new ConcurrentHashMap<>();

    /**
     * Last reported smoothed speed in MB/s (1024 * 1024 bytes), kept between reports so the
     * smoothing has a previous value.
     */
    private static final ConcurrentHashMap<String, Float> lastSpeedMap = new ConcurrentHashMap<>();

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 方法覆写

    /**
     * Activity 暂停时，停止向游戏派发下载进度
     */
    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // The flag is static, so it gates progress for every task at once.
        isPaused = true;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        isPaused = false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 自定义方法

    /**
     * 创建带回调包装的DownloadCallback
     */
    private DownloadCallback createDownloadCallback(String downloadUrl, DownloadCallback delegate, long progressCallbackInterval) {
        // Each method sends its event to the game as JSON with type and url, updates the per-URL
        // maps, then forwards to delegate when it is not null.
        return new DownloadCallback() {
            @Override
            public void onStart(long totalLength) {
                JSONObject data = new JSONObject();
                try {
                    data.put("type", GalaDownloader.CALLBACK_DOWNLOAD_START);
                    data.put("url", downloadUrl);
                    data.put("totalBytes", totalLength);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every event kind uses this one name; the game tells them apart by the type
                // field.
                GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_download_state_changed", data.toString());
                lastCallbackTypeMap.put(downloadUrl, GalaDownloader.CALLBACK_DOWNLOAD_START);
                if (null != delegate) {
                    delegate.onStart(totalLength);
                }
            }

            @Override
            public void onProgress(long currentLength, long totalLength) {
                // Truncated integer percent: 999 of 1000 bytes gives 99, so 100 appears only when
                // currentLength reaches totalLength. An unknown or zero total leaves 0.
                int progress = 0;
                if (totalLength > 0) {
                    progress = (int) (currentLength * 100 / totalLength);
                }

                long currentTime = System.currentTimeMillis();
                long lastTime = lastProgressCallbackTimeMap.get(downloadUrl) != null ? lastProgressCallbackTimeMap.get(downloadUrl) : 0;
                long lastBytes = lastProgressCallbackBytesMap.get(downloadUrl) != null ? lastProgressCallbackBytesMap.get(downloadUrl) : 0;
                long timeDifference = currentTime - lastTime;
                // Reports when at least the interval has passed since the last report, or at 100
                // percent so completion is never throttled away. With no previous report lastTime
                // is 0, the difference equals the clock, and the call passes.
                if (timeDifference >= progressCallbackInterval || progress == 100) {
                    float currentSpeed = lastSpeedMap.get(downloadUrl) != null ? lastSpeedMap.get(downloadUrl) : 0.0f; // 单位：MB/s
                    // Speed needs a previous report; on the first report lastTime is 0, so the
                    // stored speed, or 0.0, is sent unchanged.
                    if (currentTime > lastTime && lastTime > 0) {
                        // MiB transferred since the last report divided by elapsed seconds.
                        // Example: lastBytes 1048576, currentLength 3145728, 1000 ms apart gives
                        // 2.0.
                        float speed = (float) (currentLength - lastBytes) / 1024 / 1024 / (timeDifference / 1000.0f);
                        // 仅当新速度大于0或者之前没有速度记录时更新（避免后续回调计算出的速度为0，导致速度看起来又突然为0了）
                        if (!lastSpeedMap.containsKey(downloadUrl) || speed > 0.0f) {
                            // Exponential smoothing: previous 1.0 and new 2.0 give 0.3 * 2.0 + 0.7
                            // * 1.0 = 1.3. On the second report no speed is stored yet, so even a
                            // speed of 0 is taken and then raised to 0.1 below.
                            currentSpeed = SPEED_SMOOTHING_FACTOR * speed + (1 - SPEED_SMOOTHING_FACTOR) * currentSpeed;
                            // 未完成时速度最低显示为0.1，避免速度看起来为0
                            if (currentSpeed < 0.1f && progress < 100) {
                                currentSpeed = 0.1f;
                            }
                            // 保留一位小数，四舍五入
                            currentSpeed = Math.round(currentSpeed * 10) / 10f;
                            lastSpeedMap.put(downloadUrl, currentSpeed);
                        }
                    }
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type", GalaDownloader.CALLBACK_DOWNLOAD_PROGRESS);
                        data.put("url", downloadUrl);
                        data.put("currentBytes", currentLength);
                        data.put("totalBytes", totalLength);
                        data.put("progress", progress);
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale is.
                        data.put("speed", String.format(Locale.US, "%.1f", currentSpeed));
                    } catch (JSONException e) {
                        GalaLogManager.e(e);
                    }
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_download_state_changed", data.toString());
                    // Updated only when an event is sent, so the next speed spans the whole time
                    // since the last report, not since the last raw callback.
                    lastProgressCallbackTimeMap.put(downloadUrl, currentTime);
                    lastProgressCallbackBytesMap.put(downloadUrl, currentLength);
                    // 记录最近一次上报进度
                    lastReportedProgressMap.put(downloadUrl, progress);
                    lastCallbackTypeMap.put(downloadUrl, GalaDownloader.CALLBACK_DOWNLOAD_PROGRESS);
                }
                // The delegate gets every progress call that reaches this point, throttled or not;
                // only the game events are throttled.
                if (null != delegate) {
                    delegate.onProgress(currentLength, totalLength);
                }
            }

            @Override
            public void onPause() {
                // 如果最后一次回调类型是暂停，则不再重复通知游戏
                String callbackType = lastCallbackTypeMap.containsKey(downloadUrl) ? lastCallbackTypeMap.get(downloadUrl) : "";
                // On a repeated pause the game is told only once, but the delegate still gets
                // every call.
                if (GalaDownloader.CALLBACK_DOWNLOAD_PAUSE.equals(callbackType)) {
                    if (null != delegate) {
                        delegate.onPause();
                    }
                    return;
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("type", GalaDownloader.CALLBACK_DOWNLOAD_PAUSE);
                    data.put("url", downloadUrl);
                    data.put("reason", "paused");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_download_state_changed", data.toString());
                // Clearing the throttle and speed state makes the first progress after resuming
                // report at once and restart smoothing without a stale time gap.
                lastReportedProgressMap.remove(downloadUrl);
                lastProgressCallbackTimeMap.remove(downloadUrl);
                lastProgressCallbackBytesMap.remove(downloadUrl);
                lastSpeedMap.remove(downloadUrl);
                lastCallbackTypeMap.put(downloadUrl, GalaDownloader.CALLBACK_DOWNLOAD_PAUSE);
                if (null != delegate) {
                    delegate.onPause();
                }
            }

            @Override
            public void onCancel() {
                JSONObject data = new JSONObject();
                try {
                    data.put("type", GalaDownloader.CALLBACK_DOWNLOAD_CANCEL);
                    data.put("url", downloadUrl);
                    data.put("reason", "cancelled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike onPause there is no duplicate check, so every cancel call sends an event.
                GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_download_state_changed", data.toString());
                lastReportedProgressMap.remove(downloadUrl);
                lastProgressCallbackTimeMap.remove(downloadUrl);
                lastProgressCallbackBytesMap.remove(downloadUrl);
                lastSpeedMap.remove(downloadUrl);
                lastCallbackTypeMap.put(downloadUrl, GalaDownloader.CALLBACK_DOWNLOAD_CANCEL);
                if (null != delegate) {
                    delegate.onCancel();
                }
            }

            @Override
            public void onComplete(File downloadFile) {
                JSONObject data = new JSONObject();
                try {
                    data.put("type", GalaDownloader.CALLBACK_DOWNLOAD_COMPLETE);
                    data.put("url", downloadUrl);
                    // A null downloadFile throws NullPointerException here, before dispatch;
                    // WrapperCallback catches and logs it.
                    data.put("filePath", downloadFile.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_download_state_changed", data.toString());
                lastReportedProgressMap.remove(downloadUrl);
                lastProgressCallbackTimeMap.remove(downloadUrl);
                lastProgressCallbackBytesMap.remove(downloadUrl);
                lastSpeedMap.remove(downloadUrl);
                lastCallbackTypeMap.put(downloadUrl, GalaDownloader.CALLBACK_DOWNLOAD_COMPLETE);
                if (null != delegate) {
                    delegate.onComplete(downloadFile);
                }
            }

            @Override
            public void onError(String errorMsg) {
                JSONObject data = new JSONObject();
                try {
                    data.put("type", GalaDownloader.CALLBACK_DOWNLOAD_ERROR);
                    data.put("url", downloadUrl);
                    data.put("reason", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_download_state_changed", data.toString());
                lastReportedProgressMap.remove(downloadUrl);
                lastProgressCallbackTimeMap.remove(downloadUrl);
                lastProgressCallbackBytesMap.remove(downloadUrl);
                lastSpeedMap.remove(downloadUrl);
                lastCallbackTypeMap.put(downloadUrl, GalaDownloader.CALLBACK_DOWNLOAD_ERROR);
                if (null != delegate) {
                    delegate.onError(errorMsg);
                }
            }
        };
    }

    /**
     * Lazily creates the single instance; the constructor registers it with LifecycleManager, so
     * isPaused follows the activity lifecycle from the first call on.
     */
    public static GalaDownloader getInstance() {
        if (null == instance) {
            synchronized (GalaDownloader.class) {
                if (null == instance) {
                    instance = new GalaDownloader();
                }
            }
        }
        return instance;
    }

    private GalaDownloader() {
        LifecycleManager.getInstance().addLifecycleObserver(this);
    }

    /**
     * Must run before download when no per-call interval is passed, because download then reads
     * config; both managers get the same config.
     */
    public void init(DownloadConfig config) {
        this.config = config;
        GalaDownloadManager.getInstance().init(config);
        SystemDownloadManager.getInstance().init(config);
    }

    /**
     * Any mode other than MODE_SYSTEM, unknown values included, selects the Gala manager.
     */
    private IDownloadManager getDownloadManager(int mode) {
        IDownloadManager manager;
        if (mode == GalaDownloader.MODE_SYSTEM) {
            manager = SystemDownloadManager.getInstance();
        } else {
            manager = GalaDownloadManager.getInstance();
        }
        return manager;
    }

    /**
     * 使用配置中的进度回调间隔时间
     */
    public String download(String url, String title, String fileName, boolean allowMobileNetwork, boolean showNotification, DownloadCallback callback, int mode) {
        // Passing null makes the full overload take the interval from the config.
        return download(url, title, fileName, allowMobileNetwork, showNotification, callback, mode, null);
    }

    /**
     * @param url                    下载地址
     * @param title                  下载标题，也用作保存的文件名
     * @param fileName               下载保存的文件名称
     * @param allowMobileNetwork     是否允许走移动网络下载
     * @param showNotification       是否显示下载通知栏
     * @param callback               回调接口
     * @param mode                   下载器类型
     * @param progressCallbackInterval 指定此次下载任务中进度回调的间隔时间，单位毫秒，如果值为null，则使用DownloadConfig中配置的进度回调间隔时间，否则使用此次设置的值
     */
    public String download(String url, String title, String fileName, boolean allowMobileNetwork, boolean showNotification, DownloadCallback callback, int mode, Long progressCallbackInterval) {
        // A null interval falls back to the config value; for example 500L reports at most about
        // twice a second, plus the 100 percent report.
        long interval = (progressCallbackInterval != null) ? progressCallbackInterval : config.getProgressCallbackInterval();
        // 使用WrapperCallback包装回调，捕获回调中的异常，并在暂停时过滤未完成的进度
        WrapperCallback wrappedCallback = new WrapperCallback(createDownloadCallback(url, callback, interval));
        // The returned id is the handle for cancel; a repeated id overwrites the earlier mode
        // entry.
        String taskId = getDownloadManager(mode).download(url, title, fileName, allowMobileNetwork, showNotification, wrappedCallback);
        taskModeMap.put(taskId, mode);
        return taskId;
    }

    /**
     * An unknown or already cancelled id does nothing.
     */
    public void cancel(String taskId) {
        Integer mode = taskModeMap.get(taskId);
        if (null != mode) {
            getDownloadManager(mode).cancel(taskId);
            taskModeMap.remove(taskId);
        }
    }

    /**
     * Cancels on both managers whichever one started each task, then forgets all task modes.
     */
    public void cancelAll() {
        GalaDownloadManager.getInstance().cancelAll();
        SystemDownloadManager.getInstance().cancelAll();
        taskModeMap.clear();
    }

    /**
     * Cancels every task first, then releases each manager.
     */
    public void release() {
        cancelAll();
        GalaDownloadManager.getInstance().release();
        SystemDownloadManager.getInstance().release();
    }

    public boolean supportPause(int mode) {
        return getDownloadManager(mode).supportPause();
    }

    public boolean supportResume(int mode) {
        return getDownloadManager(mode).supportResume();
    }

    // 包装DownloadCallback，捕获回调中的异常，并在暂停时不派发未完成的进度
    private static class WrapperCallback implements DownloadCallback {
        /**
         * Every method forwards to this callback inside a try, so a failure in any layer is logged
         * and the manager's own flow goes on.
         */
        final DownloadCallback callback;

        public WrapperCallback(DownloadCallback delegate) {
            this.callback = delegate;
        }

        @Override
        public void onStart(long totalLength) {
            try {
                callback.onStart(totalLength);
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
        }

        @Override
        public void onProgress(long currentLength, long totalLength) {
            try {
                // While paused, incomplete progress is dropped for the delegate too, and 100
                // percent still passes. With a total of 0 or less and a non-negative current, the
                // condition is false and progress is forwarded even while paused.
                if (isPaused && currentLength < totalLength) {
                    return;
                }
                callback.onProgress(currentLength, totalLength);
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
        }

        @Override
        public void onPause() {
            try {
                callback.onPause();
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
        }

        @Override
        public void onCancel() {
            try {
                callback.onCancel();
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
        }

        @Override
        public void onComplete(File downloadFile) {
            try {
                callback.onComplete(downloadFile);
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
        }

        @Override
        public void onError(String errorMsg) {
            try {
                callback.onError(errorMsg);
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
        }
    }
}
