/*
 * Forwards named SDK events to a single installed game listener and logs each event. Setting a new
 * listener replaces the old one. Events sent while no listener is set are logged as dropped, not
 * queued.
 */
package com.rendario.galabasesdk.utils.Interaction;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * SDK -> 游戏 的事件出口。可在任意线程调用，data 可为 null；监听抛出的异常不会传给调用方。
 */
public class GalaBaseSdkInteractionHelper {

    /**
     * 接收 SDK 事件的一方（游戏侧为 GalaSdkCallUnityHelper）
     */
    public interface GameInteractionListener {
        void onEvent(String eventName, String data);
    }

    /**
     * volatile, so a listener set on one thread is seen by dispatches on other threads.
     */
    private static volatile GameInteractionListener gameInteractionListener;

    public static void setGameInteractionListener(GameInteractionListener listener) {
        gameInteractionListener = listener;
    }

    public static void dispatchEventToGame(String eventName) {
        dispatchEventToGame(eventName, null);
    }

    public static void dispatchEventToGame(String eventName, String data) {
        GalaLogManager.d("GalaBaseSdkInteraction", "event: " + eventName + ", data: " + data);
        // Copied into a local so that a concurrent setGameInteractionListener(null) between the
        // null check and the call can't cause a NullPointerException.
        GameInteractionListener listener = gameInteractionListener;
        if (listener == null) {
            GalaLogManager.w("GalaBaseSdkInteraction", "no game listener, event dropped: " + eventName);
            return;
        }
        try {
            listener.onEvent(eventName, data);
        } catch (Throwable t) {
            GalaLogManager.e("GalaBaseSdkInteraction", "dispatch failed: " + eventName, t);
        }
    }

    /**
     * 发给所有监听方；目前安装的监听只有游戏一方
     */
    public static void dispatchEventToAll(String eventName, String data) {
        dispatchEventToGame(eventName, data);
    }
}
