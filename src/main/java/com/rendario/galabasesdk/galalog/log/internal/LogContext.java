/*
 * Bundles what the log system's workers share: the application context, the live LogConfig, a
 * LogDataOperator built around the given data manager, and device identifiers. The context can be
 * used anywhere a Context is expected, as NetworkDiagnoseTask does for network lookups.
 */
package com.rendario.galabasesdk.galalog.log.internal;

import android.content.Context;
import android.content.ContextWrapper;

import com.rendario.galabasesdk.galalog.log.db.LogDataManager;
import com.rendario.galabasesdk.galalog.log.db.LogDataOperator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志系统的上下文：包装 ApplicationContext（可直接当作 Context 使用），并保存配置、数据库与上传服务
 */
public class LogContext extends ContextWrapper {

    public final LogConfig logConfig;
    public final LogDataOperator logDataOperator;
    public final String androidID;
    public final String systemVersion;
    /**
     * 数据库异常后置为 true，日志系统不再写库
     */
    public final AtomicBoolean shutdown = new AtomicBoolean(false);
    /**
     * Null until assigned after construction; volatile so that threads reading it see the
     * assignment.
     */
    public volatile UploadLogService uploadLogService;

    public LogContext(Context applicationContext, LogConfig logConfig, LogDataManager dataManager,
                      String androidID, String systemVersion) {
        super(applicationContext);
        this.logConfig = logConfig;
        this.logDataOperator = new LogDataOperator(dataManager);
        this.androidID = androidID;
        this.systemVersion = systemVersion;
    }
}
