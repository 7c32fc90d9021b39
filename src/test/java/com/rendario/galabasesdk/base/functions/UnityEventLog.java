package com.rendario.galabasesdk.base.functions;

import static org.junit.Assert.assertEquals;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaSdkCallUnityHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Reads the events that reached the Unity stand-in since it was made ("name{#}data" messages); sets the SDK settings. */
public class UnityEventLog {
    private final int from;

    UnityEventLog() {
        GalaBaseSdkInteractionHelper.setGameInteractionListener(new GalaSdkCallUnityHelper());
        from = UnityPlayer.sentMessages().size();
    }

    /** Every event since this log was made, as "name{#}data", oldest first. */
    List<String> all() {
        List<String> out = new ArrayList<>();
        List<String[]> all = UnityPlayer.sentMessages();
        for (String[] message : all.subList(from, all.size())) {
            out.add(message[2]);
        }
        return out;
    }

    /** Data of every event of that name, oldest first. */
    List<String> data(String name) {
        List<String> out = new ArrayList<>();
        for (String message : all()) {
            if (message.startsWith(name + "{#}")) {
                out.add(message.substring(name.length() + 3));
            }
        }
        return out;
    }

    /** The latest event since this log was made, "" when none. */
    String last() {
        List<String> all = all();
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    /** The latest event must be name; returns its JSON data. */
    JSONObject last(String name) throws Exception {
        String last = last();
        assertEquals(name, last.substring(0, last.indexOf("{#}")));
        return new JSONObject(last.substring(last.indexOf("{#}") + 3));
    }

    /** Runs the main looper until the condition holds (worker threads post to it), at most 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Replaces the SDK settings of gala_sdk_config.properties with these keys and values; null reads the file again. */
    public static void sdkConfig(String... keyValues) throws Exception {
        PropertiesReader reader = null;
        if (keyValues != null) {
            Properties properties = new Properties();
            for (int i = 0; i < keyValues.length; i += 2) {
                properties.setProperty(keyValues[i], keyValues[i + 1]);
            }
            reader = new PropertiesReader(properties);
        }
        Field field = PropertiesHelper.class.getDeclaredField("sdkConfig");
        field.setAccessible(true);
        field.set(null, reader);
    }
}
