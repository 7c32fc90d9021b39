/*
 * Singleton cache of Android system properties, filled by running the getprop command and parsing
 * its output into a map. Callers fetch the instance and call init to load or refresh the entries.
 * They then read with get for an exact key or fuzzyGet for the first key containing a substring.
 * Before init the map is empty, so reads return the default.
 */
package com.rendario.galabasesdk.utils.deviceInfo;

import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * System properties utility class.
 */
public class SystemProperties {

    private volatile static SystemProperties sInstance;

    /**
     * init adds and overwrites entries but never removes any, so keys from earlier runs remain.
     */
    private final Map<String, String> map = new HashMap<>();

    private SystemProperties() {
    }

    public static SystemProperties getInstance() {
        // Double-checked locking on the volatile field creates one instance per process.
        if (sInstance == null) {
            synchronized (SystemProperties.class) {
                if (sInstance == null) {
                    sInstance = new SystemProperties();
                }
            }
        }
        return sInstance;
    }

    public void init() {
        InputStream is = null;
        BufferedReader reader = null;
        // Matches lines like [ro.soc.model]: [X1], giving key ro.soc.model and value X1. An empty
        // value [] is accepted, while a key or value containing ] or a line of any other shape is
        // skipped.
        Pattern pattern = Pattern.compile("^\\[([^\\]]+)\\]: \\[([^\\]]*)\\]$");
        try {
            // 执行getprop命令，逐行解析 [key]: [value]
            is = Runtime.getRuntime().exec("getprop").getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String next;
            while ((next = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(next);
                if (matcher.matches()) {
                    map.put(matcher.group(1), matcher.group(2));
                }
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        } finally {
            // The reader is closed before the raw stream. If getprop or reading fails, the error
            // is logged and lines already parsed stay in the map.
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(is);
        }
    }

    public String get(String key, String defaultValue) {
        String value = map.get(key);
        return value != null ? value : defaultValue;
    }

    public String fuzzyGet(String subKey, String defaultValue) {
        // HashMap order is unspecified, so when several keys contain subKey, which one is returned
        // is not fixed.
        for (String key : map.keySet()) {
            if (key.contains(subKey)) {
                return get(key, defaultValue);
            }
        }
        return defaultValue;
    }
}
