/*
 * Adapts the ILogManager calls onto LogManager, TAManager and TAReporter. logFromUnity parses a
 * JSON string and routes it by its logWayType: ALL, GalaLog and Kibana go through LogManager,
 * picked by logType, while TGA goes to TAManager. The CheckUrl type starts a diagnosis with
 * network probe settings taken from the same JSON. The remaining methods pass user info, plain log
 * lines, TA events and clear requests straight on to the same managers.
 */
package com.rendario.galabasesdk.logmanageradapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.galalog.ta.TAManager;
import com.rendario.galabasesdk.galalog.ta.TAReporter;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLogManager implements ILogManager {

    @Override
    public void logFromUnity(Activity activity, String logMessage) {
        try {
            // Malformed JSON throws here and is caught below, so nothing is logged for that
            // message.
            JSONObject jsonObject = new JSONObject(logMessage);
            String logWayType = jsonObject.optString("logWayType");
            String logType = jsonObject.optString("logType");
            String logContent = jsonObject.optString("logContent");
            String extraInfos = jsonObject.optString("extraInfos");
            // Any other logWayType value, including a missing key which optString turns into "",
            // is dropped without a log.
            if (logWayType.equals("ALL") || logWayType.equals("GalaLog") || logWayType.equals("Kibana")) {
                // An unknown or missing logType keeps -1, which matches no case in the second
                // switch, so the message is dropped.
                int type = -1;
                switch (logType) {
                    case "Info":
                        type = 0;
                        break;
                    case "Warning":
                        type = 1;
                        break;
                    case "Error":
                        type = 2;
                        break;
                    case "CheckUrl":
                        type = 3;
                        break;
                }
                switch (type) {
                    case 0:
                        LogManager.game().info(logContent, extraInfos);
                        break;
                    case 1:
                        LogManager.game().warn(logContent, extraInfos);
                        break;
                    case 2:
                        LogManager.game().error(logContent, extraInfos);
                        break;
                    case 3:
                        // By default the log content doubles as the URL to check.
                        String checkUrl = logContent;
                        String socketHost = "";
                        int socketPort = 80;
                        int pingCount = 4;
                        List<String> serverList = null;
                        String downloadTestUrl = null;
                        boolean shouldPublishProgress = false;
                        // The probe settings are read only when a checkUrl key exists; otherwise
                        // host "", port 80, 4 pings, no server list and no download test are used.
                        if (jsonObject.has("checkUrl")) {
                            checkUrl = jsonObject.optString("checkUrl");
                            socketHost = jsonObject.optString("socketHost");
                            // Missing or non-numeric values fall back to the given defaults, e.g.
                            // {"checkUrl":"x"} gives port 80 and pingCount 4.
                            socketPort = jsonObject.optInt("socketPort", 80);
                            pingCount = jsonObject.optInt("pingCount", 4);
                            // serverList is read as a string holding a JSON array, e.g.
                            // "[\"a\",\"b\"]" becomes the list [a, b]; if that string is not valid
                            // JSON, the whole message is abandoned through the catch.
                            String serverListJson = jsonObject.optString("serverList");
                            if (!TextUtils.isEmpty(serverListJson)) {
                                JSONArray jsonArray = new JSONArray(serverListJson);
                                serverList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    serverList.add(jsonArray.optString(i));
                                }
                            }
                            downloadTestUrl = jsonObject.optString("downloadTestUrl");
                            shouldPublishProgress = jsonObject.optBoolean("shouldPublishProgress", false);
                        }
                        LogManager.diagnose(logContent, extraInfos, checkUrl, socketHost, socketPort, pingCount, serverList, downloadTestUrl, shouldPublishProgress);
                        break;
                }
            } else if (logWayType.equals("TGA")) {
                // TGA messages forward only logContent; logType and extraInfos are ignored.
                TAManager.getInstance().log(logContent);
            }
        } catch (JSONException e) {
            GalaLogManager.logE(e);
        }
    }

    @Override
    public void updateUserInfo(Activity activity, String userId, String serverId, String serverName) {
        // The three values are staged on an editor and take effect only when apply is called.
        LogManager.getInstance().configEditor()
                .userId(userId)
                .serverId(serverId)
                .serverName(serverName)
                .apply();
    }

    @Override
    public void log(Context context, int level, String logInfo, String extraInfo) {
        LogManager.newLog(0, level, logInfo, extraInfo);
    }

    @Override
    public void logTAFromPlatform(Context context, String eventName, String ext) {
        // Builds a one-off reporter for each event and submits it with commit.
        new TAReporter().eventName(eventName).ext(ext).commit();
    }

    @Override
    public void logTAFromPlatform(Context context, JSONObject jsonObject) {
        TAManager.getInstance().log(jsonObject);
    }

    @Override
    public void clear() {
        LogManager.getInstance().clear();
    }

}
