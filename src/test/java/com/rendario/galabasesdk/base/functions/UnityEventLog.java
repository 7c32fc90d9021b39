package com.rendario.galabasesdk.base.functions;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaSdkCallUnityHelper;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Reads the events that reached the Unity stand-in since it was made ("name{#}data" messages). */
class UnityEventLog {
    private final int from;

    UnityEventLog() {
        GalaBaseSdkInteractionHelper.setGameInteractionListener(new GalaSdkCallUnityHelper());
        from = UnityPlayer.sentMessages().size();
    }

    /** Every event since this log was made, as "name{#}data", oldest first. */
    List<String> all() {
        List<String> out = new ArrayList<>();
        List<String[]> all = UnityPlayer.sentMessages();
        for (String[] m : all.subList(from, all.size())) {
            out.add(m[2]);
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
}
