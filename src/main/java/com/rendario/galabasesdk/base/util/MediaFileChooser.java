/*
 * Starts a file picker for a web page's file input, switching between two Intent styles. The style
 * index is stored in SharedPreferences under KEY_CHOOSE_TYPE and starts at 0. It flips each time
 * markCurrentChooseTypeFailed runs, whether after a failed start here or when a caller calls it.
 */
package com.rendario.galabasesdk.base.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * Description: 网页 input file 的文件选择。
 * 有的机型某种选择方式拿不到文件，失败后下次换另一种方式，并记在本机。
 */
public class MediaFileChooser {

    private static final String KEY_CHOOSE_TYPE = "gala_media_file_choose_type";
    // 0: ACTION_GET_CONTENT，1: ACTION_PICK
    private static final int CHOOSE_TYPE_COUNT = 2;

    public static void chooseFileWithMimeType(Activity activity, String acceptType, int requestCode) {
        // A null or empty acceptType accepts any type.
        String mimeType = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
        Intent intent;
        if (getCurrentChooseType(activity) == 0) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            // The pick style always browses the images media collection, filtered by mimeType.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            GalaLogManager.e(e);
            // When no app can take the Intent, no result comes back, and the next call uses the
            // other style.
            markCurrentChooseTypeFailed(activity);
        }
    }

    public static void markCurrentChooseTypeFailed(Activity activity) {
        // Cycles 0 to 1 and back; for example, a stored 1 gives (1 + 1) % 2 = 0.
        int next = (getCurrentChooseType(activity) + 1) % CHOOSE_TYPE_COUNT;
        SharedPreferenceManager.putInt(KEY_CHOOSE_TYPE, next, activity);
    }

    public static void markCurrentChooseTypeSuccess(Activity activity) {
        // Writes the current index back, so the default 0 becomes a stored value.
        SharedPreferenceManager.putInt(KEY_CHOOSE_TYPE, getCurrentChooseType(activity), activity);
    }

    private static int getCurrentChooseType(Activity activity) {
        return SharedPreferenceManager.getInt(KEY_CHOOSE_TYPE, 0, activity);
    }
}
