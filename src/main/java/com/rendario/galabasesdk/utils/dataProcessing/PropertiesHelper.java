/*
 * Loads the two asset property files lazily and hands out one PropertiesReader wrapper per file.
 * Each getter reads its volatile field once. On a miss it loads the asset, wraps either the result
 * or an empty Properties, and stores the reader only when loading succeeded. A missing or
 * unreadable file therefore yields an empty reader whose lookups return "". The load is retried,
 * and the failure logged, on every later call.
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import android.content.Context;

import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * assets 中的配置文件：游戏配置 gala_game_config.properties（chooseServer、channel、channelInfo、
 * gameType、logSystemServer），SDK 配置 gala_sdk_config.properties（gala_base_* 开关与 id）。
 * 每个文件进程内只读一次。
 */
public class PropertiesHelper {

    public static final String GAME_CONFIG_FILE = "gala_game_config.properties";
    public static final String SDK_CONFIG_FILE = "gala_sdk_config.properties";

    private static volatile PropertiesReader gameConfig;
    private static volatile PropertiesReader sdkConfig;

    public static PropertiesReader getGameConfig(Context context) {
        // Copying the volatile field into a local means the null check and the return see the same
        // value.
        PropertiesReader reader = gameConfig;
        if (reader == null) {
            Properties properties = load(context, GAME_CONFIG_FILE);
            reader = new PropertiesReader(properties == null ? new Properties() : properties);
            if (properties != null) {
                gameConfig = reader;
            }
        }
        return reader;
    }

    public static PropertiesReader getSdkConfig(Context context) {
        PropertiesReader reader = sdkConfig;
        if (reader == null) {
            Properties properties = load(context, SDK_CONFIG_FILE);
            reader = new PropertiesReader(properties == null ? new Properties() : properties);
            if (properties != null) {
                sdkConfig = reader;
            }
        }
        return reader;
    }

    /**
     * 读取 assets 下的 properties（UTF-8），失败返回 null
     */
    private static Properties load(Context context, String fileName) {
        // A null context is handled like a failed load, so nothing is cached and a later call with
        // a real context can still load the file.
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            // Reading through a UTF-8 reader keeps non-Latin values intact, where
            // Properties.load(InputStream) would assume ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties;
        } catch (Exception e) {
            GalaLogManager.e("PropertiesHelper", "读取配置失败: " + fileName, e);
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
