package com.rendario.galabasesdk.utils.Interaction;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.unity3d.player.UnityPlayer;

/**
 * 把 SDK 事件交给 Unity：UnityPlayer.UnitySendMessage("GalaSdkManager", "OnSdkEvent", message)，
 * message 为 "事件名{#}数据"（数据为 null 时为 "事件名{#}"）。Unity 侧挂在名为 GalaSdkManager 的
 * GameObject 上的脚本实现 OnSdkEvent(string message)，按第一个 {#} 拆分。
 * UnitySendMessage 是静态方法，可在任意线程、Unity 启动之前调用；出错只记日志，不抛出。
 */
public class GalaSdkCallUnityHelper implements GalaBaseSdkInteractionHelper.GameInteractionListener {

    public static final String UNITY_GAME_OBJECT = "GalaSdkManager";
    public static final String UNITY_METHOD = "OnSdkEvent";
    public static final String SEPARATOR = "{#}";

    @Override
    public void onEvent(String eventName, String data) {
        String message = eventName + SEPARATOR + (data == null ? "" : data);
        try {
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, message);
        } catch (Throwable t) {
            // Unity 引擎的 native 库未加载时（如启动页阶段）会抛 UnsatisfiedLinkError
            GalaLogManager.e("GalaSdkCallUnityHelper", "UnitySendMessage failed: " + message, t);
        }
    }
}
