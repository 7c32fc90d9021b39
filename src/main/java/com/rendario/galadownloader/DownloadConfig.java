/*
 * Holds the download settings built through Builder, whose build fills defaults for the path and
 * notification icon before copying the fields into a DownloadConfig. GalaDownloader.init hands the
 * result to both download managers, and GalaDownloader.download reads the progress interval from
 * it when a call passes no interval of its own.
 */
package com.rendario.galadownloader;

import android.content.Context;

import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;

/**
 * 描述：下载器配置类
 */

public class DownloadConfig {
    // 通知显示模式：始终显示
    public static final int NOTIFICATION_MODE_ALWAYS = 0;
    // 通知显示模式：从不显示
    public static final int NOTIFICATION_MODE_NEVER = 1;

    private Context context;
    private String downloadPath;
    private int notificationIcon;
    private String notificationChannel;

    // 进度回调间隔（毫秒）
    private long progressCallbackInterval;

    /**
     * Copies each builder field as it is; build has already run, so the defaults are applied.
     */
    private DownloadConfig(DownloadConfig.Builder builder) {
        this.context = builder.context;
        this.downloadPath = builder.downloadPath;
        this.notificationIcon = builder.notificationIcon;
        this.notificationChannel = builder.notificationChannel;
        this.progressCallbackInterval = builder.progressCallbackInterval;
    }

    public Context getContext() {
        return context;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public long getProgressCallbackInterval() {
        return progressCallbackInterval;
    }

    public static class Builder {
        private Context context;
        private String downloadPath;
        private int notificationIcon;
        /**
         * Default channel id, kept unless setNotificationChannel replaces it.
         */
        private String notificationChannel = "download_channel";

        // 默认进度回调间隔为 1 秒
        private long progressCallbackInterval = 1000;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownloadPath(String path) {
            this.downloadPath = path;
            return this;
        }

        public Builder setNotificationIcon(int icon) {
            this.notificationIcon = icon;
            return this;
        }

        public Builder setNotificationChannel(String channelId) {
            this.notificationChannel = channelId;
            return this;
        }

        public Builder setProgressCallbackInterval(long progressCallbackInterval) {
            this.progressCallbackInterval = progressCallbackInterval;
            return this;
        }

        /**
         * Fills missing values on the builder itself, so a second build call reuses the same
         * resolved defaults.
         */
        public DownloadConfig build() {
            // 设置默认下载路径
            if (downloadPath == null) {
                // With no path set, uses the "download" subfolder of the app-specific external
                // files directory.
                downloadPath = context.getExternalFilesDir("download").getAbsolutePath();
            }
            // 未设置通知图标时，使用应用程序的应用图标
            if (notificationIcon == 0) {
                // 0 means no icon was set; the app icon lookup can also give 0, which the next
                // check handles.
                notificationIcon = ApplicationInfoUtil.getAppIconResourceId(context);
            }
            // 如果应用图标仍为0，则设置为系统默认的下载图标
            if (notificationIcon == 0) {
                notificationIcon = android.R.drawable.stat_sys_download;
            }

            return new DownloadConfig(this);
        }

    }
}
