/*
 * Offers two kinds of file helper: lookups into the SDK and game asset configs, which go through
 * the cached readers of PropertiesHelper, and a scratch directory for copied files under the app
 * cache. getTempDirForCopyingFiles creates that directory when it is needed.
 * cleanTempDirForCopyingFiles empties it but leaves the directory itself in place.
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * 复制文件用的临时目录（应用缓存目录下），每次启动时清空
     */
    private static final String TEMP_DIR_FOR_COPYING_FILES = "gala_temp_copy";

    /**
     * 读取 SDK 配置（assets/gala_sdk_config.properties），没有该键时返回 ""
     */
    public static String readSDKPropertyInfo(Context context, String key) {
        return PropertiesHelper.getSdkConfig(context).getString(key);
    }

    /**
     * 读取游戏配置（assets/gala_game_config.properties），没有该键时返回 ""
     */
    public static String readGamePropertyInfo(Context context, String key) {
        return PropertiesHelper.getGameConfig(context).getString(key);
    }

    public static File getTempDirForCopyingFiles(Context context) {
        File dir = new File(context.getCacheDir(), TEMP_DIR_FOR_COPYING_FILES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void cleanTempDirForCopyingFiles(Context context) {
        // If the directory does not exist, listFiles returns null, so cleaning does nothing.
        File[] children = new File(context.getCacheDir(), TEMP_DIR_FOR_COPYING_FILES).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; for a
        // plain file listFiles is null, so only the delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
