package com.rendario.galabasesdk.utils.log;

/**
 * No instance state is kept. The single instance exists only so setLogManager can be called on it.
 */
public class LogHelper {

    private static volatile LogHelper sInstance;
    private static volatile ILogManager logManager;

    public interface ILogManager {
        void newLog(int tag, int level, String className, String logInfo);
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
    public static void debug(String tag, String logInfo) {
        newLog(0, tag, logInfo);
    }

    public static void info(String tag, String logInfo) {
        newLog(1, tag, logInfo);
    }

    public static void warn(String tag, String logInfo) {
        newLog(2, tag, logInfo);
    }

    public static void error(String tag, String logInfo) {
        newLog(3, tag, logInfo);
    }

    public static void crash(String tag, String logInfo) {
        newLog(4, tag, logInfo);
    }

    /**
     * The int here is the 0 to 4 level from the public methods, and the String tag is passed on as
     * className. With no manager set, the message is dropped without notice.
     */
    private static void newLog(int tag, String className, String logInfo) {
        // Read the volatile field once so the null check and the call see the same manager.
        ILogManager log = logManager;
        if (log != null) {
            // 第一个参数固定为0
            log.newLog(0, tag, className, logInfo);
        }
    }

    /**
     * This writes a static field, so the last call on any instance replaces the manager for all
     * logging.
     */
    public void setLogManager(ILogManager manager) {
        logManager = manager;
    }
}
