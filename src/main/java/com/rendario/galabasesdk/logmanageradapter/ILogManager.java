package com.rendario.galabasesdk.logmanageradapter;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * 日志系统的对外接口，由 LogManagerHelper 转交给具体实现
 */
public interface ILogManager {

    /**
     * 处理游戏发来的日志 JSON（logWayType、logType、logContent、extraInfos 等）
     */
    void logFromUnity(Activity activity, String logMessage);

    void updateUserInfo(Activity activity, String userId, String serverId, String serverName);

    /**
     * @param level     日志级别：0 debug，1 info，2 warn，3 error，4 crash
     * @param logInfo   日志内容
     * @param extraInfo 日志额外信息
     */
    void log(Context context, int level, String logInfo, String extraInfo);

    void logTAFromPlatform(Context context, String eventName, String ext);

    void logTAFromPlatform(Context context, JSONObject jsonObject);

    void clear();
}
