/*
 * Holds the single background executor the log system uses for its database work.
 */
package com.rendario.galabasesdk.galalog.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志系统使用的线程池
 */
class LogExecutors {

    /**
     * 数据库操作线程：单线程顺序执行，初始化、写入与清空日志按提交顺序进行
     */
    static final ExecutorService DATA_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gala-log-data");
        // A daemon thread, so pending log tasks do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private LogExecutors() {
    }
}
