/*
 * Holds the log system's settings as volatile fields. Builder fills a fresh instance once, while
 * Editor later changes only the user ID, server ID and server name on the instance already in use.
 * Getters are read by other threads, and each field is a separate volatile, so a reader may see
 * one Editor field updated before the others.
 */
package com.rendario.galabasesdk.galalog.log.internal;

/**
 * 日志系统配置；Editor 在游戏线程修改，上传与写库线程读取，故字段为 volatile
 */
public class LogConfig {

    /**
     * Zero until Builder.gameType is called. The string fields start as empty strings, though a
     * builder or editor can store null in them.
     */
    private volatile int gameType;
    private volatile String gameVersion = "";
    private volatile String channelName = "";
    private volatile String serverUrl = "";
    private volatile String packageTag = "";
    private volatile String userId = "";
    private volatile String serverId = "";
    private volatile String serverName = "";

    public LogConfig() {
    }

    public int getGameType() {
        return gameType;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * 日志服务器地址，来自游戏配置 logSystemServer
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public String getPackageTag() {
        return packageTag;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public static class Builder {
        /**
         * build returns this same object rather than a copy, so builder calls made after build
         * still change the returned config.
         */
        private final LogConfig config = new LogConfig();

        public Builder gameType(int gameType) {
            config.gameType = gameType;
            return this;
        }

        public Builder gameVersion(String gameVersion) {
            config.gameVersion = gameVersion;
            return this;
        }

        public Builder channelName(String channelName) {
            config.channelName = channelName;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Builder packageTag(String packageTag) {
            config.packageTag = packageTag;
            return this;
        }

        public LogConfig build() {
            return config;
        }
    }

    /**
     * 修改传入的配置对象（即日志系统正在使用的那一个）中的用户信息
     */
    public static class Editor {
        private final LogConfig config;
        private String userId;
        private String serverId;
        private String serverName;

        /**
         * Snapshots the three user fields now; on apply, any field not set on this Editor is
         * written back with this snapshot.
         */
        public Editor(LogConfig config) {
            this.config = config;
            this.userId = config.userId;
            this.serverId = config.serverId;
            this.serverName = config.serverName;
        }

        public Editor userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Editor serverId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Editor serverName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        /**
         * Writes all three fields, so a value applied by another Editor after this one was created
         * is replaced by the snapshot. Each write is visible to other threads at once, but the
         * three are not done as one step.
         */
        public void apply() {
            config.userId = userId;
            config.serverId = serverId;
            config.serverName = serverName;
        }
    }
}
