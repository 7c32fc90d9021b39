/*
 * Plain mutable record that mirrors one row of the log table; each field has the same name as its
 * column.
 */
package com.rendario.galabasesdk.galalog.log.db;

/**
 * 一条日志记录
 */
public class LogBean {

    /**
     * 上传状态：未能上传（延迟上传）
     */
    public static final int STATUS_DEFERRED = -1;
    /**
     * 上传状态：准备上传
     */
    public static final int STATUS_READY = 0;
    /**
     * 上传状态：已上传
     */
    public static final int STATUS_UPLOADED = 1;

    /**
     * 数据库主键，0 表示尚未写入数据库
     */
    public long id;
    public String logInfo;
    public long startTime;
    public long endTime;
    public int tag;
    public int logLevel;
    public String extraInfo;
    public int networkType;
    public String ip;
    public String userId;
    public String systemVersion;
    public String gameVersion;
    public String serverId;
    public String serverName;
    public String packageTag;
    /**
     * 最后一次上传（或延迟上传）的时间
     */
    public long uploadTime;
    /**
     * New records start as ready to upload.
     */
    public int uploadStatus = STATUS_READY;
}
