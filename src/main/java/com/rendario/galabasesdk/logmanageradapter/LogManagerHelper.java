/*
 * Gives the SDK a single logging entry point. Every method passes its arguments unchanged to one
 * NewLogManager held behind the ILogManager interface, so that field alone decides which log
 * backend is used.
 */
package com.rendario.galabasesdk.logmanageradapter;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * 日志系统的统一入口（单例），调用转交给 NewLogManager
 */
public class LogManagerHelper {

    /**
     * Built when the class loads, and the constructor is private, so this is the only instance.
     */
    private static final LogManagerHelper sInstance = new LogManagerHelper();

    /**
     * Created together with the singleton; the delegate stays fixed for the life of the process.
     */
    private final ILogManager logManager = new NewLogManager();

    private LogManagerHelper() {
    }

    public static LogManagerHelper getInstance() {
        return sInstance;
    }

    public void logFromUnity(Activity activity, String logMessage) {
        logManager.logFromUnity(activity, logMessage);
    }

    public void updateUserInfo(Activity activity, String userId, String serverId, String serverName) {
        logManager.updateUserInfo(activity, userId, serverId, serverName);
    }

    public void log(Context context, int level, String logInfo, String extraInfo) {
        logManager.log(context, level, logInfo, extraInfo);
    }

    public void logTAFromPlatform(Context context, String eventName, String ext) {
        logManager.logTAFromPlatform(context, eventName, ext);
    }

    public void logTAFromPlatform(Context context, JSONObject jsonObject) {
        logManager.logTAFromPlatform(context, jsonObject);
    }

    public void clear() {
        logManager.clear();
    }
}
