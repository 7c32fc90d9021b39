/*
 * Android Service that runs each download as a GalaDownloadTask on a cached thread pool and
 * mirrors the task's state in notifications. Intents from GalaDownloadManager carry an action and
 * a URL. start_download builds a task whose DownloadCallback updates the notification, forwards
 * the event to the manager's notify* methods and clears the per-URL maps; cancel_download calls
 * the task's cancel(). downloadTasks holds running tasks, taskNotificationIds maps each URL to its
 * notification id, and completedDownloads keeps finished files so a notification tap can reach the
 * APK installer. When no task remains, the service leaves the foreground and stops, either at once
 * or after five minutes if a finished APK still exists.
 */
package com.rendario.galadownloader.gala;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galadownloader.DownloadCallback;
import com.rendario.galadownloader.DownloadConfig;
import com.rendario.galadownloader.R;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A started service, not a bound one. onBind returns null, so onStartCommand is the only entry
 * point.
 */
public class GalaDownloadService extends Service {
    // 下载任务Map，用于管理所有下载任务
    private ConcurrentHashMap<String, GalaDownloadTask> downloadTasks;
    //通知ID生成器，用于为每个下载任务生成唯一的通知ID
    private static final AtomicInteger NOTIFICATION_ID_GENERATOR = new AtomicInteger(1);
    //任务ID到通知ID的映射
    private ConcurrentHashMap<String, Integer> taskNotificationIds;
    //用于管理通知的系统服务
    private NotificationManager notificationManager;
    //线程池，用于执行下载任务
    private ExecutorService executorService;
    //已完成下载的任务映射
    private ConcurrentHashMap<String, File> completedDownloads;

    @Override
    public void onCreate() {
        super.onCreate();
        // A cached pool creates threads on demand, so each new task starts without waiting for
        // another one to finish.
        executorService = Executors.newCachedThreadPool();
        downloadTasks = new ConcurrentHashMap<>();
        taskNotificationIds = new ConcurrentHashMap<>();
        completedDownloads = new ConcurrentHashMap<>();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Created in onCreate, which runs before any onStartCommand, so the first startForeground
        // call already has a channel on Android 8 and later.
        createNotificationChannel();

        // 确保所有可能遗留的通知都被清理
        clearAllNotifications();
    }
    /**
     * 清理所有可能遗留的通知
     * 在服务启动时调用，确保没有遗留通知
     */
    private void clearAllNotifications() {
        // NotificationManager.cancelAll removes every notification this app has posted, not only
        // download notifications, each time the service is created.
        try {
            if (notificationManager != null) {
                // 清理所有通知
                notificationManager.cancelAll();
                GalaLogManager.i("GalaDownloader-GalaDownloadService","已清理所有可能遗留的通知");

            }
        } catch (Exception e) {
            GalaLogManager.e("GalaDownloader-GalaDownloadService","清理通知时出错: " + e.getMessage());

        }
    }


    /**
     * 检查文件是否是APK文件
     * @param file 要检查的文件
     * @return 如果是APK文件返回true，否则返回false
     */
    private boolean isApkFile(File file) {
        // The match is on the file name only and ignores case, so "Setup.APK" counts; a file that
        // does not exist never counts.
        return file != null && file.exists() &&
                file.getName().toLowerCase().endsWith(".apk");
    }

    /**
     * 为通知创建PendingIntent
     * @param url 下载URL
     * @return PendingIntent对象
     */
    private PendingIntent createNotificationPendingIntent(String url) {
        Intent intent = new Intent(this, GalaDownloadService.class);
        intent.setAction("notification_clicked");
        intent.putExtra("url", url);
        
        // 根据Android版本设置不同的标志
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;
        
        // Using url.hashCode() as the request code gives each URL its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, a later notification for the same URL updates the extras instead of
        // adding a new intent. FLAG_IMMUTABLE is added from API 23.
        return PendingIntent.getService(this, url.hashCode(), intent, flags);
    }

    /**
     * 为APK文件创建安装PendingIntent
     * @param file APK文件
     * @return PendingIntent对象
     */
    private PendingIntent createInstallApkPendingIntent(File file) {
        // 创建安装APK的Intent
        Intent intent = ApplicationInfoUtil.getInstallApk(this,file.getAbsolutePath());
        
        // 根据Android版本设置不同的标志
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;
        
        // Tapping the notification opens the installer activity directly, without passing through
        // this service; the request code is the file's hash code.
        return PendingIntent.getActivity(this, file.hashCode(), intent, flags);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action and is ignored.
        if (intent != null) {
            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            // A missing extra reads as false, so cancel and click intents, which don't carry it,
            // are unaffected.
            boolean showNotification = intent.getBooleanExtra("showNotification", false);

            if ("start_download".equals(action)) {
                startDownload(url, title, showNotification);
            }
            else if ("cancel_download".equals(action)) {
                cancelDownload(url);
            }
            else if ("notification_clicked".equals(action)) {
                // 处理通知点击
                handleNotificationClick(url);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // without new intents, so interrupted downloads are not restarted here.
        return START_NOT_STICKY;
    }

    /**
     * 处理通知点击事件
     * @param url 相关的下载URL
     */
    private void handleNotificationClick(String url) {
        if (url == null) return;
        
        // 快速检查是否正在下载
        if (downloadTasks.containsKey(url)) {
            // 正在下载中的通知点击，不做处理
            return;
        }
        
        // 检查是否已完成下载
        File completedFile = completedDownloads.get(url);
        // There are three outcomes. A running download ignores the tap. A finished file that still
        // exists opens the installer if it is an APK and otherwise does nothing. A missing file,
        // or a URL with no record, has its notification and records cleared.
        if (completedFile != null) {
            if (completedFile.exists()) {
                // 如果是APK文件，直接启动安装
                if (isApkFile(completedFile)) {
                    installApk(completedFile);
                }
            } else {
                // 文件不存在，清除相关数据
                Integer notificationId = taskNotificationIds.get(url);
                if (notificationId != null) {
                    notificationManager.cancel(notificationId);
                    taskNotificationIds.remove(url);
                }
                completedDownloads.remove(url);
            }
        } else {
            // 任务已经不存在，清除相关数据
            Integer notificationId = taskNotificationIds.get(url);
            if (notificationId != null) {
                notificationManager.cancel(notificationId);
                taskNotificationIds.remove(url);
            }
        }
    }

    /**
     * 安装APK文件
     * @param apkFile APK文件
     */
    private void installApk(File apkFile) {
        Intent intent = ApplicationInfoUtil.getInstallApk(this,apkFile.getAbsolutePath());
        startActivity(intent);
    }


    /**
     * A second start for a URL that is already running is ignored here. The manager rejects it
     * earlier when a callback is registered.
     */
    private void startDownload(String url, String title, boolean showForegroundNotification) {
        // 检查是否已经在下载中
        if (downloadTasks.containsKey(url)) {
            return;
        }

        //为当前下载任务生成一个唯一的通知ID
        final int notificationId = NOTIFICATION_ID_GENERATOR.getAndIncrement();
        // Ids come from a static counter that starts at 1, so every task gets a distinct nonzero
        // id, which startForeground requires. Ids are not reused while the process lives.
        taskNotificationIds.put(url, notificationId);
        //以前台服务方式显示通知

        if (showForegroundNotification) {
            // The service moves to the foreground with this task's notification before the task is
            // queued.
            startForeground(notificationId, createNotification(
                    getString(R.string.download_start, title),url));
        }
        GalaDownloadManager manager = GalaDownloadManager.getInstance();
        DownloadConfig config = manager.getConfig();

        // This fallback lets the task run when the manager was never initialised. Notification
        // building falls back the same way.
        if (config == null) {
             // When init() was never called, a default config is built from the service itself.
             config = new DownloadConfig.Builder(this).build();
        }
       GalaDownloadTask task = new GalaDownloadTask(url, title, config, new DownloadCallback() {
            private static final long MIN_NOTIFICATION_INTERVAL = 500; // 最小通知间隔，500ms
            // Each task gets its own anonymous callback, so this timestamp is shared only by the
            // onStart and onProgress calls of one task.
            private long lastNotificationTime = 0;

            @Override
            public void onStart(long fileSize) {
                if (showForegroundNotification) {
                    updateNotification(notificationId, getString(R.string.download_start, title),url);
                }
                // Set at start, so the first progress refresh comes at least 500 ms after the
                // start notification.
                lastNotificationTime = System.currentTimeMillis();
                GalaDownloadManager.getInstance().notifyDownloadStart(url, fileSize);
            }

            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
                // 计算下载进度百分比
                // An unknown total (-1) leaves progress at 0.
                int progress = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;

                long currentTime = System.currentTimeMillis();

                // 只在以下情况更新通知：
                // 1. 进度为5%的整数倍
                // 2. 已经过去了至少500ms
                if (showForegroundNotification && progress % 5 == 0 && (currentTime - lastNotificationTime >= MIN_NOTIFICATION_INTERVAL)) {
                    // Example: total 2,000 bytes and 1,000 downloaded gives 50%, and the
                    // notification refreshes if 500 ms have passed; 1,050 bytes gives 52% and is
                    // skipped. With an unknown total the progress stays at 0, which is a multiple
                    // of 5, so the notification still refreshes every 500 ms.
                    updateNotification(notificationId,
                            getString(R.string.download_progress, title, progress),
                            url);
                    lastNotificationTime = currentTime;
                }
                // The manager is told of every report, whether or not the notification was
                // refreshed.
                GalaDownloadManager.getInstance().notifyDownloadProgress(url, downloadedBytes, totalBytes);
            }

            @Override
            public void onPause() {
                if (showForegroundNotification) {
                    updateNotification(notificationId, getString(R.string.download_pause, title), url);
                }
                GalaDownloadManager.getInstance().notifyDownloadPause(url);
                // Removed before stopForegroundIfNoDownloads, so its emptiness check already sees
                // this task as gone.
                downloadTasks.remove(url);
                // Once the id is dropped, a later tap on the pause notification finds nothing to
                // cancel, and onDestroy leaves that notification in place.
                taskNotificationIds.remove(url);
                // 当所有任务完成时，检查是否需要停止前台服务
                stopForegroundIfNoDownloads();
            }

            @Override
            public void onCancel() {
                if (showForegroundNotification) {
                    updateNotification(notificationId, getString(R.string.download_cancel, title), url);
                    // 延迟2秒后取消通知
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Uses the captured id, so the cancel still works after
                        // taskNotificationIds has lost the entry.
                        notificationManager.cancel(notificationId);
                    }, 2000);
                }
                GalaDownloadManager.getInstance().notifyDownloadCancel(url);
                downloadTasks.remove(url);
                taskNotificationIds.remove(url);
                completedDownloads.remove(url);
                // 当所有任务完成时，检查是否需要停止前台服务
                stopForegroundIfNoDownloads();
            }

            @Override
            public void onComplete(File file) {
                // 将文件添加到已完成下载列表
                completedDownloads.put(url, file);
                if (showForegroundNotification) {
                    // 延迟500ms更新通知
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Runs on the main thread after 500 ms; completedDownloads already holds
                        // the file by then.
                        updateNotification(notificationId, getString(R.string.download_complete, title), url);
                    }, 500);
                    
                    // 如果不是APK文件，5秒后自动取消通知
                    if (!isApkFile(file)) {
                        // APK notifications stay posted so the user can tap to install; other
                        // notifications are cancelled after 5 seconds.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            notificationManager.cancel(notificationId); // 直接取消通知
                        }, 5000);
                    }
                }
                GalaDownloadManager.getInstance().notifyDownloadComplete(url, file);
                // Unlike the other terminal paths, this one keeps the taskNotificationIds entry,
                // so a later tap or onDestroy can still cancel this notification.
                downloadTasks.remove(url);
                // 当所有任务完成时，检查是否需要停止前台服务
                stopForegroundIfNoDownloads();
            }

            @Override
            public void onError(String error) {
                if (showForegroundNotification) {
                    updateNotification(notificationId, getString(R.string.download_error, title), url);
                    // 延迟5秒后直接取消通知
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        notificationManager.cancel(notificationId);
                    }, 5000);
                }
                GalaDownloadManager.getInstance().notifyDownloadError(url, error);
                downloadTasks.remove(url);
                taskNotificationIds.remove(url);
                completedDownloads.remove(url);
                // 当所有任务完成时，检查是否需要停止前台服务
                stopForegroundIfNoDownloads();
            }
        });
        downloadTasks.put(url, task);
        executorService.execute(task);
    }

    /**
     * Only the failure path cleans up here. When cancel() returns normally, this method removes
     * nothing.
     */
    private void cancelDownload(String url) {
        GalaDownloadTask task = downloadTasks.get(url);
        if (task != null) {
            try {
                //通过任务取消来停止正在下载的请求
                task.cancel();
            } catch (Exception e) {
                GalaLogManager.e("GalaDownloader-GalaDownloadService","取消下载任务时出错: " + e.getMessage());
                // 如果取消任务时出错，手动移除任务
                downloadTasks.remove(url);
                Integer notificationId = taskNotificationIds.get(url);
                if (notificationId != null) {
                    notificationManager.cancel(notificationId);
                    taskNotificationIds.remove(url);
                }
                // The manager is told of the cancel here even though the task's own onCancel may
                // not have run.
                GalaDownloadManager.getInstance().notifyDownloadCancel(url);
                stopForegroundIfNoDownloads();
            }
        }
    }

    /**
     * The config's channel takes precedence; otherwise the fixed id "download_channel" is used.
     * The channel created in onCreate uses whatever this returns at that moment.
     */
    private String getNotificationChannelId() {
        GalaDownloadManager manager = GalaDownloadManager.getInstance();
        DownloadConfig config = manager.getConfig();
        
        if (config != null && config.getNotificationChannel() != null) {
            return config.getNotificationChannel();
        }
        return "download_channel";
    }

    private void createNotificationChannel() {

        //Android O(26) 之后引入通知通道Channel，为了控制通知行为
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 获取配置中的通道 ID
            String channelId = getNotificationChannelId();
            // IMPORTANCE_LOW posts without sound. Creating a channel whose id already exists keeps
            // the settings the user has chosen for it.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getString(R.string.download_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            // 设置通道描述
            channel.setDescription("download_notification_channel");

            // 设置通道可见性级别
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }


    private NotificationCompat.Builder createNotificationBuilder(String content, String url) {//创建通知
        GalaDownloadManager manager = GalaDownloadManager.getInstance();
        DownloadConfig config = manager.getConfig();
        if (config == null) {
            config = new DownloadConfig.Builder(this).build();
        }
        // The notification title is always the app's label from the package manager; the varying
        // text goes in the content line.
        String appName = getApplicationContext().getApplicationInfo().loadLabel(getPackageManager()).toString();
        // Without an initialised manager the icon comes from the defaults, as in startDownload.
        // setOnlyAlertOnce stops each progress update from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getNotificationChannelId())
                .setSmallIcon(config.getNotificationIcon())
                .setContentTitle(appName)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true);

        // With a null URL, the notification gets no tap action.
        if (url != null) {
            // 检查是否是已完成下载的APK文件
            File completedFile = completedDownloads.get(url);
            // isApkFile also requires the file to exist. Otherwise the tap goes to this service as
            // "notification_clicked", where handleNotificationClick handles it.
            if (completedFile != null && isApkFile(completedFile)) {
                // 如果是APK文件，设置点击通知直接安装,并且自动取消
                builder.setContentIntent(createInstallApkPendingIntent( completedFile));
                builder.setAutoCancel(true);

            } else {
                // 其他情况设置通知点击事件
                builder.setContentIntent(createNotificationPendingIntent(url));

            }
        }

        return builder;
    }

    private void updateNotification(int notificationId, String content,String url) {// 更新通知
        // Reusing the same id replaces the existing notification instead of adding a new one.
        notificationManager.notify(notificationId, createNotificationBuilder(content,url).build());
    }

    private Notification createNotification(String content,String url) { // 创建通知
        return createNotificationBuilder(content,url).build();

    }

    /**
     * Runs after every terminal callback and does nothing while any task remains in downloadTasks.
     */
    private void stopForegroundIfNoDownloads() {
        if (downloadTasks.isEmpty()) {
            // 当没有下载任务时，停止前台服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // STOP_FOREGROUND_DETACH (API 24+) and stopForeground(false) both leave the last
                // notification on screen, so the complete or error text stays visible after the
                // service leaves the foreground.
                stopForeground(STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(false);
            }

            // 判断完成的任务里面是否有APK文件
            boolean hasApk = false;
            // Only APKs that still exist count; if the file was deleted, hasApk stays false.
            for (File file : completedDownloads.values()) {
                if (isApkFile(file) && file.exists()) {
                    hasApk = true;
                    break;
                }
            }
            
            //  如果有APK文件，服务在5分钟后自动停止
            if (hasApk) {
                // An existing APK keeps the service alive for 300000 ms (5 minutes), along with
                // its completion records for notification taps, and longer while a download
                // started since then runs. Otherwise the service stops at once.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Each terminal event with an APK present queues its own delayed check. The
                    // first check that finds no running task stops the service.
                    if (downloadTasks.isEmpty()) {
                        stopSelf();
                    }
                }, 300000); 
            } else {
                // stopSelf leads to onDestroy, which clears completedDownloads. A later tap on a
                // leftover non-APK notification recreates the service, whose onCreate clears every
                // notification, and the click then finds no record.
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        GalaLogManager.i("GalaDownloader-GalaDownloadService","onDestroy");
        super.onDestroy();
        try {
            // 取消所有下载任务
            if (executorService != null) {
                // shutdownNow interrupts running threads and drops tasks still waiting in the
                // queue.
                executorService.shutdownNow();
            }
            
            // 清理所有通知
            if (notificationManager != null && taskNotificationIds != null) {
                // Only ids still in taskNotificationIds are cancelled, which means running and
                // completed tasks. Paused, cancelled and failed tasks have already dropped their
                // ids.
                for (Integer notificationId : taskNotificationIds.values()) {
                    notificationManager.cancel(notificationId);
                }
            }
            
            downloadTasks.clear();
            taskNotificationIds.clear();
            completedDownloads.clear();
        } catch (Exception e) {
            // Any exception here is logged, so destruction finishes without throwing.
            GalaLogManager.e("GalaDownloader-GalaDownloadService",e.getMessage());
        }
    }
}
