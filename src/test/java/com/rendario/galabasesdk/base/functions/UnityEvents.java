package com.rendario.galabasesdk.base.functions;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaSdkCallUnityHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

/** 测试用：经 GalaSdkCallUnityHelper 到达 Unity 替身的事件("事件名{#}数据")，以及 SDK 配置 */
class UnityEvents {
    private static int seen;

    static void start() {
        GalaBaseSdkInteractionHelper.setGameInteractionListener(new GalaSdkCallUnityHelper());
        seen = UnityPlayer.sentMessages().size();
    }

    static String last() {
        List<String[]> messages = UnityPlayer.sentMessages();
        return messages.size() == seen ? "" : messages.get(messages.size() - 1)[2];
    }

    /** 最后一个事件须为 name，返回它的 JSON 数据 */
    static JSONObject last(String name) throws Exception {
        String last = last();
        assertEquals(name, last.substring(0, last.indexOf("{#}")));
        return new JSONObject(last.substring(last.indexOf("{#}") + 3));
    }

    /** 以给定的键值替换 SDK 配置(gala_sdk_config.properties)，null 恢复为文件里的配置 */
    static void sdkConfig(String... keyValues) throws Exception {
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
