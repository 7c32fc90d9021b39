/*
 * Collects an event name and extra text; commit wraps them in a new JSON object and passes it to
 * the TAManager singleton, which adds the time and queues or sends it.
 */
package com.rendario.galabasesdk.galalog.ta;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建一个 TA 事件（事件名与扩展信息），commit 后交给 TAManager 上报
 */
public class TAReporter {

    private String eventName;
    private String ext;

    public TAReporter eventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public TAReporter ext(String ext) {
        this.ext = ext;
        return this;
    }

    public void commit() {
        JSONObject event = new JSONObject();
        try {
            // A null name or ext is left out of the event, as org.json's put removes the key for a
            // null value.
            event.put("eventName", eventName);
            event.put("ext", ext);
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        TAManager.getInstance().log(event);
    }
}
