/*
 * Process-wide singleton that queues events in memory until init supplies the game type, server
 * URL and Android ID. It then posts each event as JSON to the server's /ta path on one daemon
 * thread. log stamps a time if the event has none and either sends it or queues it, and init
 * flushes the queue in arrival order. Both are synchronized, so an event cannot slip between the
 * initialized check and the queue flush.
 */
package com.rendario.galabasesdk.galalog.ta;

import android.content.Context;
import android.text.TextUtils;

import com.gala.okhttp.net.CommonOkHttpClient;
import com.gala.okhttp.net.RequestCreateManager;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import gala.okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TA 事件上报：每个事件补上 gameType、androidID 与时间后，以 JSON POST 到日志服务器（游戏配置 logSystemServer + "/ta"）。
 * 初始化之前的事件先暂存，初始化后依次上报。
 */
public class TAManager {

    private static final String TAG = "TA上报";
    private static final TAManager sInstance = new TAManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gala-ta");
        thread.setDaemon(true);
        return thread;
    });
    private final List<JSONObject> pendingEvents = new ArrayList<JSONObject>();
    /**
     * The three fields below are written in init before initialized becomes true, and they are
     * read on the executor thread. Handing each task to the executor makes those earlier writes
     * visible to it.
     */
    private boolean initialized;
    private int gameType;
    private String serverUrl;
    private String androidID;

    private TAManager() {
    }

    public static TAManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, int gameType, String serverUrl) {
        // Later calls are ignored, so the first game type and server URL stay for the life of the
        // process.
        if (initialized) {
            return;
        }
        this.gameType = gameType;
        this.serverUrl = serverUrl;
        this.androidID = DeviceInfoUtil.getAndroidID(context);
        initialized = true;
        for (JSONObject event : pendingEvents) {
            send(event);
        }
        pendingEvents.clear();
    }

    /**
     * @param logContent 一个事件的 JSON；不是 JSON 时作为 content 字段上报
     */
    public void log(String logContent) {
        JSONObject event;
        try {
            // Non-JSON text such as hello becomes {"content":"hello"}; a JSON object string is
            // used as parsed.
            event = new JSONObject(logContent);
        } catch (JSONException e) {
            event = new JSONObject();
            try {
                event.put("content", logContent);
            } catch (JSONException ignored) {
            }
        }
        log(event);
    }

    public synchronized void log(JSONObject event) {
        try {
            // An existing time value is kept, so callers can supply their own timestamp.
            if (!event.has("time")) {
                event.put("time", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        if (initialized) {
            send(event);
        } else {
            pendingEvents.add(event);
        }
    }

    private void send(final JSONObject event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked at send time, so with an empty or null URL every event, including those
                // queued before init, is logged and dropped.
                if (TextUtils.isEmpty(serverUrl)) {
                    GalaLogManager.w(TAG, "未配置日志服务器 logSystemServer，丢弃事件：" + event);
                    return;
                }
                Response response = null;
                try {
                    // gameType and androidID overwrite any keys of the same name in the caller's
                    // event object, which is modified in place.
                    event.put("gameType", gameType);
                    event.put("androidID", androidID);
                    response = CommonOkHttpClient.execute(RequestCreateManager.createPostRequest(serverUrl + "/ta", event));
                    if (!response.isSuccessful()) {
                        GalaLogManager.w(TAG, "事件上报失败，响应码：" + response.code());
                    }
                } catch (Exception e) {
                    GalaLogManager.e(TAG, "事件上报失败", e);
                } finally {
                    IoUtil.closeQuietly(response);
                }
            }
        });
    }
}
