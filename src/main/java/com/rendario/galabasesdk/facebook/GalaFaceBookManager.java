/*
 * Implements init and share for this module without a platform SDK. sdkInit only logs. sdkShare
 * turns a JSON request into an ACTION_SEND Intent limited to the package in
 * PACKAGE_NAME_OF_FACEBOOK. Image requests share a local file through FileProvider; other requests
 * share a link, falling back to content. The game gets a success event, or a 2002 failure through
 * ShareFunction.dispatchResult.
 */
package com.rendario.galabasesdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.rendario.galabasesdk.base.functions.ShareFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithInit;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithShare;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;

import org.json.JSONObject;

/**
 * Facebook 模块。Facebook 登录与分享 SDK 不在本构建内：sdkInit 只写日志，
 * sdkShare 通过 Intent 直接分享到 Facebook 应用（调用方已确认应用已安装）。
 */
public class GalaFaceBookManager implements IGalaSDKManagerWithInit, IGalaSDKManagerWithShare {
    private static final String TAG = "GalaFaceBookManager";
    private static final String PACKAGE_NAME_OF_FACEBOOK = "com.facebook.katana";

    @Override
    public void sdkInit(Activity activity) {
        GalaLogManager.d(TAG, "Facebook 模块已初始化（未接入 Facebook SDK）");
    }

    @Override
    public void sdkShare(Activity activity, String data) {
        try {
            JSONObject object = new JSONObject(data);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(PACKAGE_NAME_OF_FACEBOOK);
            // Any shareType other than Image, including a missing one, takes the text path.
            if ("Image".equals(object.optString("shareType"))) {
                // imageUrl is read as a local file path.
                File file = new File(object.optString("imageUrl"));
                if (!file.exists()) {
                    ShareFunction.dispatchResult(2002, "文件不存在", "Facebook");
                    return;
                }
                // The authority must match a FileProvider declared as package name plus
                // .galafileprovider. If it does not, getUriForFile throws and the catch reports
                // 2002.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".galafileprovider", file);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Facebook 只接受链接文本
                String link = object.optString("link");
                // optString returns an empty string for absent keys, so link falls back to content
                // when it is missing or empty.
                if (TextUtils.isEmpty(link)) link = object.optString("content");
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, link);
            }
            // If the target package has no matching activity, this throws and the catch reports
            // 2002 instead of success.
            activity.startActivity(intent);
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_success", null);
        } catch (Exception e) {
            // Malformed JSON also ends up here.
            GalaLogManager.e(TAG, "分享失败", e);
            ShareFunction.dispatchResult(2002, "程序错误" + e.getMessage(), "Facebook");
        }
    }
}
