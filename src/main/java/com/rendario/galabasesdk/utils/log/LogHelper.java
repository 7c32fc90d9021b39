/*
 * Forwards log messages to one pluggable ILogManager held in a static field: the five static level
 * methods each pass their level to newLog, which hands the message to the current manager. That
 * manager is only set through setLogManager on the lazily built singleton from getInstance(), so
 * messages logged before then are discarded.
 */
package com.rendario.galabasesdk.utils.log;

public class LogHelper {

    private static volatile LogHelper sInstance;
    private static volatile ILogManager logManager;

    public interface ILogManager {
        void newLog(int tag, int level, String logInfo, String extraInfo);
    }

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        if (sInstance == null) {
            synchronized (LogHelper.class) {
                if (sInstance == null) {
                    sInstance = new LogHelper();
                }
            }
        }
        return sInstance;
    }

    // 日志级别: 0 debug, 1 info, 2 warn, 3 error, 4 crash
    public static void debug(String logInfo, String extraInfo) {
        newLog(0, logInfo, extraInfo);
    }

    public static void info(String logInfo, String extraInfo) {
        newLog(1, logInfo, extraInfo);
    }

    public static void warn(String logInfo, String extraInfo) {
        newLog(2, logInfo, extraInfo);
    }

    public static void error(String logInfo, String extraInfo) {
        newLog(3, logInfo, extraInfo);
    }

    public static void crash(String logInfo, String extraInfo) {
        newLog(4, logInfo, extraInfo);
    }

    /**
     * The level is the 0 to 4 level from the public methods. With no manager set, the message is
     * dropped without notice.
     */
    private static void newLog(int level, String logInfo, String extraInfo) {
        // Reading the volatile field once keeps the null check and the call on the same manager
        // even if setLogManager runs at the same time.
        ILogManager log = logManager;
        if (log != null) {
            // 第一个参数固定为0
            log.newLog(0, level, logInfo, extraInfo);
        }
    }

    public void setLogManager(ILogManager manager) {
        logManager = manager;
    }
}
