/*
 * Collects platform, native and game log entries into a local database and hands them to an upload
 * service. The one instance is set up by init on the data executor: under the class lock it builds
 * the shared LogContext, and then it routes LogHelper output into newLog, writes entries held back
 * before setup, prunes old rows, re-marks long-deferred rows as ready and starts the upload
 * service. Until logContext is published, newLogInternal holds entries in a static list under the
 * same lock. A failed database write sets the shared shutdown flag, after which inserts stop and
 * the failure is sent through the upload service.
 */
package com.rendario.galabasesdk.galalog.log;

import android.content.Context;
import android.os.Build;

import com.rendario.galabasesdk.galalog.log.db.LogBean;
import com.rendario.galabasesdk.galalog.log.db.LogDataManager;
import com.rendario.galabasesdk.galalog.log.db.LogDataOperator;
import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.galabasesdk.galalog.log.internal.LogContext;
import com.rendario.galabasesdk.galalog.log.internal.UploadLogService;
import com.rendario.galabasesdk.galalog.netdiagnose.DiagnoseListener;
import com.rendario.galabasesdk.galalog.netdiagnose.NetworkDiagnoseTask;
import com.rendario.galabasesdk.galalog.netdiagnose.ProgressCallback;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.log.LogHelper;
import com.rendario.galabasesdk.utils.network.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 日志系统的管理类。
 */
public class LogManager {

    /**
     * Used as the log tag for every diagnostic message this class writes through GalaLogManager.
     */
    public static final String TAG = "日志系统";

    /**
     * 日志管理类实例
     */
    private static final LogManager sInstance = new LogManager();
    /**
     * Holds entries logged before init publishes logContext; addIntoTempList creates it on demand,
     * and handleTempLogs empties it and sets it back to null.
     */
    private static List<LogBean> tempLogBeanList;
    /**
     * 内部保存的日志上下文，保存了日志配置等重要信息；需要注意在未初始化的情况下该变量可能为{@code null}
     */
    private volatile LogContext logContext;
    /**
     * 是否收集IP地址
     */
    private static volatile boolean reportIpAddress = true;

    /**
     * The constructor is private and sInstance is the only instance, so getInstance never returns
     * null.
     */
    private LogManager() {
    }

    public static LogManager getInstance() {
        return sInstance;
    }

    /**
     * 初始化方法，必须调用，否则您的日志将不会被记录。
     *
     * @param context 应用上下文
     * @param config  日志系统配置类，传入{@code null}表示使用默认值
     */
    public void init(final Context context, LogConfig config) {
        // 避免重复初始化
        if (logContext != null) {
            // A later call returns here and keeps the first config. Because logContext is set only
            // later on the executor, two quick calls can both pass this check; the re-check under
            // the lock stops the second task from building another context.
            return;
        }

        // 如果未传入日志系统配置类，则使用默认值
        final LogConfig finalLogConfig;
        if (config == null) {
            finalLogConfig = new LogConfig();
        } else {
            finalLogConfig = config;
        }

        // Setup runs on DATA_EXECUTOR, so init returns before logContext exists; entries logged in
        // that gap go to the temp list.
        LogExecutors.DATA_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LogContext newLogContext;
                // newLogInternal takes the same class lock, so an entry is either added to the
                // temp list before logContext is set or sees it already set and is written
                // directly.
                synchronized (LogManager.class) {
                    if (logContext != null) { // 拿到锁后，再次确认一下状态
                        return;
                    }
                    GalaLogManager.i(TAG, "初始化日志系统");
                    // 检查是否包含需要上传隐私数据的SDK：VIVO或OPPO，若包含则关闭IP地址采集
                    boolean containsSdkThatNeedUploadPrivacyData =
                            ClassUtil.checkIfExistsClass("com.vivo.unionsdk.open.VivoUnionSDK")
                                    | ClassUtil.checkIfExistsClass("com.nearme.game.sdk.GameCenterSDK");
                    // The two checks are joined with a non-short-circuit |, so both run; if either
                    // class is found, IP collection is off for every later entry, including direct
                    // uploads.
                    reportIpAddress = !containsSdkThatNeedUploadPrivacyData;
                    String androidID = DeviceInfoUtil.getAndroidID(context);
                    String systemVersion = Build.VERSION.RELEASE;
                    Context applicationContext = context.getApplicationContext();
                    LogDataManager dataManager = new LogDataManager(context);
                    newLogContext = new LogContext(applicationContext, finalLogConfig, dataManager, androidID, systemVersion);
                    // Publishing inside the lock ends buffering, while the buffered entries are
                    // written only after the lock is released; a crash entry, which skips the
                    // executor, can be stored before them.
                    logContext = newLogContext;
                }
                // LogHelper entries are forwarded to newLog, so they follow the same buffering and
                // shutdown rules as GalaLog entries.
                LogHelper.getInstance().setLogManager(new LogHelper.ILogManager() {
                    @Override
                    public void newLog(int tag, int logLevel, String logInfo, String extraInfo) {
                        LogManager.newLog(tag, logLevel, logInfo, extraInfo);
                    }
                });
                handleTempLogs(newLogContext);
                clearExpiredLogs(newLogContext.logDataOperator);
                updateUploadStatusOfLogs(newLogContext.logDataOperator);
                UploadLogService uploadLogService = new UploadLogService(newLogContext);
                newLogContext.uploadLogService = uploadLogService;
                // The service starts last, after deferred rows older than a day have already been
                // switched to ready.
                uploadLogService.start();
            }
        });
    }

    /**
     * 处理暂存在临时列表中的日志
     */
    private void handleTempLogs(LogContext logContext) {
        // Null means nothing was logged before init, so there is nothing to flush.
        if (tempLogBeanList == null) {
            return;
        }
        for (LogBean log : tempLogBeanList) {
            // Network type, IP and config fields are filled in now, at flush time, while start and
            // end times keep the moment the entry was logged.
            insertOrUpdate(logContext, log);
        }
        GalaLogManager.i(TAG, "已将临时列表中的日志写入数据库，共 " + tempLogBeanList.size() + " 条记录");
        tempLogBeanList.clear();
        tempLogBeanList = null;
    }

    /**
     * 清理过期的日志
     */
    private void clearExpiredLogs(LogDataOperator dataOperator) {
        // 删除30天之前的日志记录
        long currentTimeStamp = System.currentTimeMillis();
        // 30 days is 2,592,000,000 ms, which is above the int maximum of 2,147,483,647; the 30L
        // literal keeps the product in long.
        long expireMilliSeconds30Days = 30L * 24 * 60 * 60 * 1000;
        long timestampBefore30Day = currentTimeStamp - expireMilliSeconds30Days;
        try {
            // Each deletion has its own try, so a failure in the first still lets the
            // uploaded-record cleanup run.
            dataOperator.deleteRecordsBeforeDate(timestampBefore30Day);
        } catch (Exception e) {
            GalaLogManager.e(TAG, "清理过期日志失败", e);
        }

        // 删除3天之前已上传的日志记录
        long expireMilliSeconds3Days = 3L * 24 * 60 * 60 * 1000;
        // 3 days is 259,200,000 ms; this bound is passed to deleteUploadedRecordBeforeDate, which
        // is kept apart from the 30-day cut on all records.
        long timestampBefore3Days = currentTimeStamp - expireMilliSeconds3Days;
        try {
            dataOperator.deleteUploadedRecordBeforeDate(timestampBefore3Days);
        } catch (Exception e) {
            GalaLogManager.e(TAG, "清理三天之前已上传的日志失败", e);
        }
    }

    /**
     * 修改上传状态为未能上传的日志的上传状态为准备上传
     */
    private void updateUploadStatusOfLogs(LogDataOperator dataOperator) {
        long currentTimeStamp = System.currentTimeMillis();
        List<LogBean> notUploadLogs;
        try {
            // If the query fails, an empty list is used instead, so no statuses change.
            notUploadLogs = dataOperator.queryAllByUploadStatus(LogBean.STATUS_DEFERRED, -1);
        } catch (Exception e) {
            notUploadLogs = new ArrayList<LogBean>();
            GalaLogManager.e(TAG, "查询延迟上传的日志记录失败", e);
        }
        List<LogBean> toUploadLogs = new ArrayList<LogBean>();
        for (LogBean log : notUploadLogs) {
            //设置超过24小时仍未上传的记录为可上传状态
            if (currentTimeStamp - log.uploadTime > 24L * 60 * 60 * 1000) {
                log.uploadStatus = LogBean.STATUS_READY;
                toUploadLogs.add(log);
            }
        }
        if (toUploadLogs.size() > 0) {
            GalaLogManager.i(TAG, "将日志上传状态修改为准备上传状态，数量：" + toUploadLogs.size());
            try {
                // All changed rows go in one batch; if it throws, the stored rows stay deferred
                // even though the beans in memory were already changed.
                dataOperator.updateAll(toUploadLogs);
            } catch (Exception e) {
                GalaLogManager.e(TAG, "批量更新日志记录失败", e);
            }
        }
    }

    /**
     * Has no locking of its own; newLogInternal calls it only while holding the LogManager class
     * lock.
     */
    private static void addIntoTempList(LogBean logBean) {
        if (tempLogBeanList == null) {
            tempLogBeanList = new ArrayList<LogBean>();
        }
        tempLogBeanList.add(logBean);
    }

    /**
     * 直接上传传入的日志内容
     *
     * @param logInfo   日志内容
     * @param extraInfo 日志额外信息
     */
    public static void uploadLogDirectly(final String logInfo, final String extraInfo) {
        uploadLogDirectly(logInfo, extraInfo, false);
    }

    /**
     * 直接上传传入的日志内容
     *
     * @param logInfo        日志内容
     * @param extraInfo      日志额外信息
     * @param uploadSyncFlag 是否使用同步上传
     */
    public static void uploadLogDirectly(final String logInfo, final String extraInfo, boolean uploadSyncFlag) {
        LogManager logManager = getInstance();
        if (logManager == null) {
            return;
        }
        // Before init finishes, or before the upload service is attached, the entry is dropped
        // rather than buffered.
        LogContext context = logManager.logContext;
        if (context == null) {
            return;
        }
        LogConfig logConfig = context.logConfig;
        UploadLogService uploadLogService = context.uploadLogService;
        if (logConfig == null || uploadLogService == null) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        LogBean logBean = new LogBean();
        logBean.logInfo = logInfo;
        logBean.startTime = timestamp;
        logBean.endTime = timestamp;
        // Direct uploads always use the platform tag and level 3, the same level GalaLog.error
        // uses, and never touch the database.
        logBean.tag = GalaLog.TAG_PLATFORM;
        logBean.logLevel = 3;
        logBean.extraInfo = extraInfo;

        logBean.networkType = NetworkUtil.getNetworkType(context);
        if (reportIpAddress) {
            logBean.ip = NetworkUtil.getIpAddress(context);
        }

        logBean.userId = logConfig.getUserId();
        logBean.systemVersion = context.systemVersion;
        logBean.gameVersion = logConfig.getGameVersion();

        logBean.serverId = logConfig.getServerId();
        logBean.serverName = logConfig.getServerName();
        logBean.packageTag = logConfig.getPackageTag();
        // uploadSyncFlag is handed to the service unchanged; the single-argument overload passes
        // false.
        uploadLogService.uploadDirectly(logBean, uploadSyncFlag);
    }

    public static void diagnose(final String diagnoseTitle,
                                final String extraInfo,
                                String checkUrl,
                                String socketHost,
                                int socketPort,
                                int pingCount,
                                List<String> serverList,
                                String downloadTestUrl,
                                boolean withStepCallback) {
        ProgressCallback callback;
        if (withStepCallback) {
            // Created only when withStepCallback is set; otherwise the task gets null and no step
            // events are sent to the game.
            callback = new ProgressCallback() {
                @Override
                public void onStepStart(String stepName) {
                    // 调用SDK内部方法，将信息统一发给游戏进程
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_network_diagnose_step_start", stepName);
                }

                @Override
                public void onStepEnd(String stepName, int result, String resultMessage) {
                    // The event carries step, code and data; if a put throws, the partly filled
                    // object is still dispatched.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("step", stepName);
                        jsonObject.put("code", result);
                        jsonObject.put("data", resultMessage);
                    } catch (Exception e) {
                        GalaLogManager.e(e);
                    }
                    // 调用SDK内部方法，将信息统一发给游戏进程
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_network_diagnose_step_end", jsonObject.toString());
                }
            };
        } else {
            callback = null;
        }

        // Reads sInstance.logContext once, at call time, and passes that value to the task.
        new NetworkDiagnoseTask(sInstance.logContext, new DiagnoseListener() {
            @Override
            public void onUpdate(String message) {
            }

            @Override
            public void onFinish(String netDiagnoseInfo) {
                // Title and report are joined by a newline and logged at info level through
                // game(), so the result takes the normal newLog path.
                String logInfo = diagnoseTitle + "\n" + netDiagnoseInfo;
                game().info(logInfo, extraInfo);
            }
        }, callback).start(checkUrl, socketHost, socketPort, pingCount, serverList, downloadTestUrl);
    }

    /**
     * 内部日志记录方法
     */
    public static void newLog(int tag, int level, String logInfo, String extraInfo) {
        // The timestamp is taken on the caller thread before any hand-off, so a queued entry keeps
        // the time of the call.
        long currentTimeStamp = System.currentTimeMillis();
        GalaLogManager.i(TAG, "新日志：" + logInfo);
        // 崩溃日志不使用数据库单独线程保存，而是直接写入保存，减少延时
        if (level == 4) {
            newLogInternal(tag, level, logInfo, extraInfo, currentTimeStamp);
        } else {
            // All other levels are queued on DATA_EXECUTOR, the same executor that runs the init
            // task.
            LogExecutors.DATA_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    newLogInternal(tag, level, logInfo, extraInfo, currentTimeStamp);
                }
            });
        }

    }

    /**
     * 生成新的日志记录并写入数据库；日志系统未初始化时先暂存到临时列表。
     */
    private static void newLogInternal(int tag, int level, String logInfo, String extraInfo, long currentTimeStamp) {
        LogBean logBean = new LogBean();
        logBean.logInfo = logInfo;
        logBean.startTime = currentTimeStamp;
        logBean.endTime = currentTimeStamp;
        logBean.tag = tag;
        logBean.logLevel = level;
        logBean.extraInfo = extraInfo;

        LogManager logManager = getInstance();
        // Once the context is visible the lock is skipped; inside the lock the field is read again
        // because init may have published it in between.
        if (logManager.logContext == null) {
            synchronized (LogManager.class) {
                if (logManager.logContext == null) {
                    addIntoTempList(logBean);
                    GalaLogManager.i(TAG, "日志系统未初始化，先将日志暂放到临时列表");
                } else {
                    insertOrUpdate(logManager.logContext, logBean);
                    GalaLogManager.i(TAG, "日志系统已初始化，将该记录直接写入数据库");
                }
            }
        } else {
            insertOrUpdate(logManager.logContext, logBean);
        }
    }

    private static void insertOrUpdate(LogContext logContext, LogBean logBean) {
        // After shutdown every later entry is dropped here, including entries flushed from the
        // temp list.
        if (logContext.shutdown.get()) { // 日志系统被终止后， 不再插入或更新数据
            GalaLogManager.w(TAG, "日志系统已关闭，不接受新日志");
            return;
        }

        LogConfig config = logContext.logConfig;
        // Context fields are added at write time, so they reflect the config as it stands now, not
        // as it stood when the entry was logged.
        logBean.networkType = NetworkUtil.getNetworkType(logContext);
        if (reportIpAddress) {
            logBean.ip = NetworkUtil.getIpAddress(logContext);
        }
        logBean.userId = config.getUserId();
        logBean.systemVersion = logContext.systemVersion;
        logBean.gameVersion = config.getGameVersion();

        logBean.serverId = config.getServerId();
        logBean.serverName = config.getServerName();
        logBean.packageTag = config.getPackageTag();

        try {
            logContext.logDataOperator.insertOrUpdate(logBean);
        } catch (Exception e) {
            // 数据库异常，日志系统将处于不可用状态
            logContext.shutdown.compareAndSet(false, true);
            UploadLogService uploadLogService = logContext.uploadLogService;
            if (uploadLogService != null) {
                uploadLogService.markShutdown();
            }
            GalaLogManager.e(TAG, "新增或更新日志记录失败", e);
            // The failure report goes through uploadLogDirectly, which skips the database, so it
            // cannot loop back into this method.
            uploadLogDirectly("新增或更新日志记录失败，异常信息："+ GalaLogManager.getThrowableStackTrace(e), "日志系统打点");
        }
    }

    /**
     * Each call returns a new GalaLog that holds only its tag.
     */
    public static GalaLog game() {
        return new GalaLog(GalaLog.TAG_GAME);
    }

    public static GalaLog cpp() {
        return new GalaLog(GalaLog.TAG_CPP);
    }

    public static GalaLog platform() {
        return new GalaLog(GalaLog.TAG_PLATFORM);
    }

    /**
     * 清空日志数据库的所有日志记录
     */
    public void clear() {
        // The volatile field is copied once so the queued task uses that same context; before init
        // there is nothing to clear.
        LogContext logContext = this.logContext;
        if (logContext == null) {
            return;
        }
        LogExecutors.DATA_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    logContext.logDataOperator.clear();
                } catch (Exception e) {
                    GalaLogManager.e(TAG, "清空日志记录失败", e);
                }
            }
        });
    }

    public LogConfig getConfig() {
        LogContext logContext = this.logContext;
        // Before init this returns a new default object that is not stored anywhere, so changes to
        // it do not reach the logging system.
        return logContext == null ? new LogConfig() : logContext.logConfig;
    }

    public LogConfig.Editor configEditor() {
        // Wraps whatever getConfig returns, so before init the editor works on that detached
        // default.
        return new LogConfig.Editor(getConfig());
    }

    /**
     * Binds one tag to the debug, info, warn, error and crash methods, which pass levels 0 through
     * 4 to newLog.
     */
    public static class GalaLog {

        /**
         * 上层接入平台本身
         */
        public final static int TAG_PLATFORM = 0;
        /**
         * 上层接入游戏自身
         */
        public final static int TAG_CPP = 1;
        /**
         * 上层接入游戏自身
         */
        public final static int TAG_GAME = 3;

        private final int tag;

        private GalaLog(int tag) {
            this.tag = tag;
        }

        public void debug(String logInfo, String extraInfo) {
            newLog(tag, 0, logInfo, extraInfo);
        }

        public void info(String logInfo, String extraInfo) {
            newLog(tag, 1, logInfo, extraInfo);
        }

        public void warn(String logInfo, String extraInfo) {
            newLog(tag, 2, logInfo, extraInfo);
        }

        public void error(String logInfo, String extraInfo) {
            newLog(tag, 3, logInfo, extraInfo);
        }

        public void crash(String logInfo, String extraInfo) {
            // Level 4 makes newLog write the entry on the calling thread instead of queuing it.
            newLog(tag, 4, logInfo, extraInfo);
        }
    }

}
