/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer; it is NOT the engine.
 * It is a plain FrameLayout, and UnitySendMessage records every message it is sent (readable
 * through sentMessages()) and prints it to System.out, so a run can show the events that reach Unity.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }

    /** Every message sent so far, in order: {gameObject, method, message}. */
    public static List<String[]> sentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
