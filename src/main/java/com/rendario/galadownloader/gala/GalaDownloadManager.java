/*
 * Routes download requests from callers to GalaDownloadService and routes the service's reports
 * back to those callers. download() stores a per-URL DownloadCallback in the shared callbacks map
 * and sends a "start_download" Intent, and cancel() sends "cancel_download". The service then
 * calls the notify* methods, which post each callback onto the main thread; for pause, cancel,
 * complete and error they also drop the URL's entry. init() must run before download, cancel or
 * cancelAll, because these take their Context from the config. The URL is the task key on both
 * sides, and download() returns it.
 */
package com.rendario.galadownloader.gala;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.DownloadCallback;
import com.rendario.galadownloader.DownloadConfig;
import com.rendario.galadownloader.IDownloadManager;
import com.rendario.galadownloader.Utils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gala SDK 的下载器实现类
 * 功能：
 * 1. 提供单例模式的下载管理器
 * 2. 支持多个下载同时进行
 * 3. 支持下载进度通知
 * 4. 支持通知栏显示和交互
 * 5. 支持下载的取消
 * 6. 支持移动网络下载控制
 */
public class GalaDownloadManager implements IDownloadManager {
    // 添加请求通知权限的请求码
    private static final int REQUEST_NOTIFICATION_PERMISSION = 100;
    //单例实例
    private static volatile GalaDownloadManager instance;
    //下载配置信息
    private DownloadConfig config;
    // 添加一个标志来跟踪权限是否正在请求
    private boolean isRequestingPermission = false;
    //线程安全的回调Map，用于管理多个下载任务的回调
    private ConcurrentHashMap<String, DownloadCallback> callbacks;
    //主线程Handler，用于在UI线程中执行回调
    private Handler mainHandler;


    /**
     * 私有构造函数，防止外部实例化
     * 初始化回调Map和主线程Handler
     */
    private GalaDownloadManager() {
        // The notify* methods read this map, and it is changed both directly and from runnables
        // posted to the main thread, so it is a concurrent map.
        callbacks = new ConcurrentHashMap<>();
        // Bound to the main Looper, so every callback posted by the notify* methods runs on the UI
        // thread, whatever thread reported the event.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取单例实例
     * 使用双检锁模式确保线程安全
     * @return GalaDownloadManager实例
     */
    public static GalaDownloadManager getInstance() {
        // This first check takes no lock, so once the instance exists no locking is done; the
        // volatile field makes the fully built object visible to other threads.
        if (instance == null) {
            synchronized (GalaDownloadManager.class) {
                // This second check, made inside the lock, stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new GalaDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化下载器
     * 设置下载配置
     *
     * @param config 下载配置信息
     */
    @Override
    public void init(DownloadConfig config) {
        // Replaces any earlier config. GalaDownloadService also reads it through getConfig() for
        // the channel id and the icon.
        this.config = config;
    }

    /**
     * 获取下载配置
     * @return DownloadConfig 下载配置信息
     */
    public DownloadConfig getConfig() {
        // Returns null until init() runs; GalaDownloadService then builds a default config from
        // its own context.
        return config;
    }

    /**
     * 检查并请求通知权限
     * 在 Android 13 以上版本，需要请求通知权限才能显示通知
     *
     * 实现要点：
     * 1. 只在 Android 13 以上版本执行
     * 2. 仅在需要显示通知时检查权限
     * 3. 防止重复请求权限
     */
    private void checkNotificationPermission(boolean showForegroundNotification) {
        // 如果不需要显示通知，直接返回
        if (!showForegroundNotification) {
            // With no foreground notification there is nothing to post, so no permission is
            // needed.
            return;
        }

        // 仅在 Android 13 以上需要这个权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 确保上下文是 Activity
            if (config.getContext() instanceof Activity) {
                // requestPermissions needs an Activity, so with any other context the request is
                // skipped and the download still goes ahead.
                Activity activity = (Activity) config.getContext();
                // 检查是否已经有权限
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                    // 防止重复请求权限
                    if (!isRequestingPermission) {
                        // 设置标志位，表示正在请求权限
                        isRequestingPermission = true;

                        // 请求权限
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                REQUEST_NOTIFICATION_PERMISSION
                        );
                    }
                }
            }
        }
    }

    /**
     * 开始下载任务
     * 如果任务已存在则不重复创建
     * @param url 下载地址
     * @param showForegroundNotification 是否显示前台服务通知
     * @param callback 下载回调
     */
    @Override
    public String download(String url, String title, String filePath, boolean allowMobileNetwork, boolean showForegroundNotification, DownloadCallback callback) {
        // Only URLs registered with a non-null callback are found here. A repeat request for a URL
        // that was started without a callback passes this check, and the service's own
        // downloadTasks check then ignores it.
        if (callbacks.containsKey(url)) {
            GalaLogManager.i("GalaDownloader-GalaDownloadManager", "URL已经在下载中: " + url);
            if (callback != null) {
                // The new callback only gets this error and is never stored, so the running
                // download keeps reporting to the first callback.
                callback.onError("已经在下载中");
            }
            // The URL is returned as the task id even when the request is rejected, so the caller
            // can still match it or cancel it.
            return url;
        }

        // 创建下载任务并开始下载
        startDownloadService(url, title, allowMobileNetwork, showForegroundNotification, callback);

        return url;
    }

    /**
     * 启动下载服务
     * 通过Intent将下载任务交给下载服务执行
     * 支持自定义标题、是否显示通知和是否允许移动网络
     * @param url 下载地址
     * @param title 自定义标题
     * @param showNotification 是否显示通知
     * @param allowMobileNetwork 是否允许移动网络
     * @param callback 下载回调
     */
    private void startDownloadService(String url, String title, boolean allowMobileNetwork, boolean showNotification, DownloadCallback callback) {

        // Registered before the network check so that notifyDownloadError below can find it. With
        // a null callback no entry is made, and a refusal goes unreported.
        if (callback != null) {
            callbacks.put(url, callback);
        }

        // 检查网络条件
        if (Utils.isOnlyMobileNetworkConnected(config.getContext()) && !allowMobileNetwork) {
            // Example: only mobile data is connected and allowMobileNetwork is false. The
            // callback's onError is posted, its entry is removed, and the service is never
            // started.
            notifyDownloadError(url, "Mobile network is not enabled");
            return;
        }

        // requestPermissions returns at once, so the download starts without waiting for the
        // user's answer.
        checkNotificationPermission(showNotification);

        // 启动下载服务
        Intent intent = new Intent(config.getContext(), GalaDownloadService.class);
        // These action strings and extra keys must match the ones read in
        // GalaDownloadService.onStartCommand.
        intent.setAction("start_download");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showNotification", showNotification);
        // A plain startService call. The service itself calls startForeground when
        // showNotification is true.
        config.getContext().startService(intent);
    }

    /**
     * 取消指定的下载任务
     * 通过Intent通知服务停止下载
     * @param url 下载地址
     */
    @Override
    public void cancel(String url) {

        // 取消下载任务
        Intent intent = new Intent(config.getContext(), GalaDownloadService.class);
        // The callback entry stays until a terminal notify* call for this URL removes it.
        intent.setAction("cancel_download");
        intent.putExtra("url", url);
        config.getContext().startService(intent);
    }

    /**
     * 取消所有下载任务
     * 遍历所有当前存在的任务并取消
     */
    @Override
    public void cancelAll() {
        // Only URLs with a registered callback are reached, so downloads started with a null
        // callback are not cancelled here. Iterating the concurrent key set tolerates entries
        // being removed meanwhile.
        for (String url : callbacks.keySet()) {
            cancel(url);
        }
    }

    /**
     * 释放所有资源
     * 取消所有任务
     * 清空任务列表
     * 清理主线程Handler
     */
    @Override
    public void release() {
        // Cancel intents go out first and the map is cleared next, so later notify* calls for
        // those URLs find no callback and report nothing.
        cancelAll();
        callbacks.clear();
        // A null token removes every pending runnable, so events already queued for callers are
        // dropped.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 通知下载开始
     * 在主线程中执行回调
     * @param url 下载地址
     * @param fileSize 文件大小
     */
    @Override
    public void notifyDownloadStart(String url, long fileSize) {
        DownloadCallback callback = callbacks.get(url);
        if (callback != null) {
            // The callback is fetched now and run later; the lambda keeps that reference even if
            // the entry is removed before it runs.
            mainHandler.post(() -> callback.onStart(fileSize));
        }
    }

    /**
     * 通知下载进度更新
     * 在主线程中执行回调
     * @param url 下载地址
     * @param downloaded 已下载字节数
     * @param total 总字节数
     */
    @Override
    public void notifyDownloadProgress(String url, long downloaded, long total) {
        DownloadCallback callback = callbacks.get(url);
        if (callback != null) {
            // Each report posts its own runnable. There is no throttling here, so every progress
            // report from the service reaches the callback.
            mainHandler.post(() -> callback.onProgress(downloaded, total));
        }
    }

    /**
     * 通知下载暂停
     * 在主线程中执行回调
     * 移除任务关联
     * @param url 下载地址
     */
    @Override
    public void notifyDownloadPause(String url) {
        DownloadCallback callback = callbacks.get(url);
        if (callback != null) {
            // The entry is removed inside the posted runnable, after onPause runs. Until then
            // download() still treats the URL as active and rejects a new start.
            mainHandler.post(() -> {
                callback.onPause();
                callbacks.remove(url);
            });
        }
    }

    /**
     * 通知下载取消
     * 在主线程中执行回调
     * 移除任务关联
     * @param url 下载地址
     */
    @Override
    public void notifyDownloadCancel(String url) {
        DownloadCallback callback = callbacks.get(url);
        if (callback != null) {
            mainHandler.post(() -> {
                callback.onCancel();
                callbacks.remove(url);
            });
        }
    }

    /**
     * 通知下载完成
     * 在主线程中执行回调
     * 移除任务关联
     * @param url 下载地址
     * @param file 下载文件
     */
    @Override
    public void notifyDownloadComplete(String url, File file) {
        DownloadCallback callback = callbacks.get(url);
        if (callback != null) {
            mainHandler.post(() -> {
                callback.onComplete(file);
                callbacks.remove(url); // 从回调映射中移除
            });
        }
    }

    /**
     * 通知下载错误
     * 在主线程中执行回调
     * 移除任务关联
     * @param url 下载地址
     * @param message 错误信息
     */
    @Override
    public void notifyDownloadError(String url, String message) {
        DownloadCallback callback = callbacks.get(url);
        if (callback != null) {
            mainHandler.post(() -> {
                // This is also the path taken when startDownloadService refuses a download on
                // mobile network.
                callback.onError(message);
                callbacks.remove(url); // 从回调映射中移除
            });
        }
    }

    /**
     * 是否支持暂停下载
     * @return 是否支持暂停下载
     */
    @Override
    public boolean supportPause() {
        return true;
    }

    /**
     * 是否支持恢复下载
     * @return 是否支持恢复下载
     */
    @Override
    public boolean supportResume() {
        return true;
    }
}
