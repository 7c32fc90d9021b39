/*
 * Routes a share request to a platform SDK manager or to a generic intent share, based on the
 * shareWayType in the JSON data. Most platforms with a config switch fall back to IntentShare when
 * the switch is off. Several other platforms always use IntentShare. Results reach the game as
 * events: gala_base_sdk_share_success with no payload, or gala_base_sdk_share_fail with a JSON
 * body built by dispatchResult. Code 2001 means the Facebook app is missing and 2002 covers all
 * other failures. call always returns an empty string, so callers learn the outcome only from
 * these events.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.util.IntentShare;
import com.rendario.galabasesdk.facebook.GalaFaceBookManager;
import com.rendario.galabasesdk.qq.GalaQQManager;
import com.rendario.galabasesdk.sinaweibo.GalaSinaWeiboManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithShare;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.GalaWeChatManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFunction implements GalaSdkIFunction {

    private final static String TAG = "Share";
    /**
     * Holds whichever manager the most recent SDK-routed share created; it is replaced on each
     * such call and left unchanged by intent-based paths.
     */
    private IGalaSDKManagerWithShare iGalaSDKManager;

    @Override
    public Object call(String data, Activity activity) {
        // Set before parsing so the catch below can still report it; if parsing fails it stays
        // empty.
        String shareWayType = "";
        try {
            JSONObject mJsonData = new JSONObject(data);
            shareWayType = mJsonData.optString("shareWayType");
            // Both WeChat cases use the same wechat switch and the same manager; they differ only
            // in the IntentShare platform used as fallback.
            switch (shareWayType) {
                case "WeChatFriend":
                    // With the switch off, the share falls back to the system intent for that
                    // platform, and the early return skips the SDK manager.
                    if (!GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_wechat_switch.name())) {
                        intentShare(activity, IntentShare.SocialPlatform.WECHAT_FRIEND, data);
                        return "";
                    }
                    iGalaSDKManager = new GalaWeChatManager();
                    iGalaSDKManager.sdkShare(activity, data);
                    break;
                case "WeChatFriendCircle":
                    if (!GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_wechat_switch.name())) {
                        intentShare(activity, IntentShare.SocialPlatform.WECHAT_FRIEND_CIRCLE, data);
                        return "";
                    }
                    iGalaSDKManager = new GalaWeChatManager();
                    iGalaSDKManager.sdkShare(activity, data);
                    break;
                case "SinaWeibo":
                    if (!GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_sinaweibo_switch.name())) {
                        intentShare(activity, IntentShare.SocialPlatform.WEIBO, data);
                        return "";
                    }
                    iGalaSDKManager = new GalaSinaWeiboManager();
                    iGalaSDKManager.sdkShare(activity, data);
                    break;
                case "Facebook":
                    // Facebook is the only case that checks for its installed app package first; a
                    // missing app is reported as code 2001.
                    if (!ApplicationInfoUtil.isAppInstalled(activity, "com.facebook.katana")) {
                        GalaLogManager.e(TAG, "尚未安装facebook");
                        dispatchResult(2001, "应用未安装", mJsonData.optString("shareWayType"));
                        return "";
                    }
                    // When the Facebook switch is off, this returns with no event to the game and
                    // no intent fallback.
                    if (!GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_facebook_switch.name())) {
                        return "";
                    }
                    iGalaSDKManager = new GalaFaceBookManager();
                    iGalaSDKManager.sdkShare(activity, data);
                    break;
                // QQFriend and QQSpace fall through to one handler, so the QQ manager receives the
                // original data and sees which of the two was asked for.
                case "QQFriend":
                case "QQSpace":
                    if (!GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_qq_switch.name())) {
                        intentShare(activity, IntentShare.SocialPlatform.QQ, data);
                        return "";
                    }
                    iGalaSDKManager = new GalaQQManager();
                    iGalaSDKManager.sdkShare(activity, data);
                    break;
                case "Twitter":
                    // Twitter and the cases below it have no config switch and always go through
                    // intentShare.
                    intentShare(activity, IntentShare.SocialPlatform.Twitter, data);
                    break;

                case "Gallery":
                    // SaveImg2GalleryFunction is used through the same IGalaSDKManagerWithShare
                    // interface as the platform managers.
                    iGalaSDKManager = new SaveImg2GalleryFunction();
                    iGalaSDKManager.sdkShare(activity, data);
                    break;
                case "Instagram":
                    intentShare(activity, IntentShare.SocialPlatform.Instagram, data);
                    break;
                case "TikTok":
                    intentShare(activity, IntentShare.SocialPlatform.TikTok, data);
                    break;
                case "KakaoTalk":
                    intentShare(activity, IntentShare.SocialPlatform.KakaoTalk, data);
                    break;
                case "Discord":
                    intentShare(activity, IntentShare.SocialPlatform.Discord, data);
                    break;

                case "Line":
                    intentShare(activity, IntentShare.SocialPlatform.LINE, data);
                    break;
                case "Telegram":
                    intentShare(activity, IntentShare.SocialPlatform.TELEGRAM, data);
                    break;
                case "VK":
                    intentShare(activity, IntentShare.SocialPlatform.VK, data);
                    break;
                // SystemShare and Url prefer "link" and fall back to "content".
                case "SystemShare": {
                    // For example {"link":"","content":"hi"} shares "hi"; if both are empty,
                    // failure 2002 is sent instead.
                    String link = mJsonData.optString("link");
                    if (TextUtils.isEmpty(link))
                        link = mJsonData.optString("content");
                    if (!TextUtils.isEmpty(link)) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, link);
                        // Success is sent right after the chooser is launched, not after the user
                        // picks a target app.
                        activity.startActivity(Intent.createChooser(intent, "Share"));
                        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_success", null);
                    } else {
                        GalaLogManager.LogE("分享文本为空");
                        dispatchResult(2002, "分享文本为空", shareWayType);
                    }
                    break;
                }
                default:
                    // Reached for any unlisted value, including a missing shareWayType, since
                    // optString yields an empty string.
                    GalaLogManager.e(TAG, "未匹配到可用分享渠道");
                    dispatchResult(2002, "未匹配到可用分享渠道", mJsonData.optString("shareWayType"));
            }
        } catch (Exception e) {
            // Catches JSON parse errors in data and exceptions thrown by managers, startActivity
            // or intentShare; the error text is appended to the message.
            GalaLogManager.e(e);
            dispatchResult(2002, "程序错误" + e.getMessage(), shareWayType);
        }
        return "";
    }

    /**
     * Re-parses data and picks text, link or image by shareType. Its own failure events use the
     * platform enum name as shareWayType, not the caller's original string.
     */
    public void intentShare(Activity activity, IntentShare.SocialPlatform socialPlatform, String data) {
        try {
            JSONObject mJsonData = new JSONObject(data);
            // getString throws JSONException when shareType is absent; that is caught below and
            // reported as 2002.
            switch (mJsonData.getString("shareType")) {
                case "Text": {
                    // Text prefers content and falls back to link; the Url case below uses the
                    // reverse order.
                    String content = mJsonData.optString("content");
                    if (TextUtils.isEmpty(content)) content = mJsonData.optString("link");
                    //参数分别是上下文，分享平台，要分享的文字
                    IntentShare.shareText(activity, socialPlatform, content, new IntentShare.onShareListener() {
                        @Override
                        public void onSuccess() {
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_success", null);
                        }

                        @Override
                        public void onFail(int code, String message, String shareWayType) {
                            GalaLogManager.e(TAG, message);
                            dispatchResult(code, message, shareWayType);
                        }
                    });
                    break;
                }
                case "Url": {
                    String link = mJsonData.optString("link");
                    if (TextUtils.isEmpty(link)) link = mJsonData.optString("content");
                    IntentShare.shareText(activity, socialPlatform, link, new IntentShare.onShareListener() {
                        @Override
                        public void onSuccess() {
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_success", null);
                        }

                        @Override
                        public void onFail(int code, String message, String shareWayType) {
                            GalaLogManager.e(TAG, message);
                            dispatchResult(code, message, shareWayType);
                        }
                    });
                    break;
                }
                case "Image": {
                    // imageUrl is treated as a local file path, and the file must exist before a
                    // content URI can be made for it.
                    File file = new File(mJsonData.optString("imageUrl"));
                    if (!file.exists()) {
                        GalaLogManager.e(TAG, "文件不存在");
                        dispatchResult(2002, "文件不存在", socialPlatform.name());
                        return;
                    }
                    // The authority must match a FileProvider declared for this package.
                    // getUriForFile throws IllegalArgumentException for files outside its
                    // configured paths. That is not a JSONException, so it propagates to the catch
                    // in call.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".galafileprovider", file);
                    IntentShare.sharePicture(activity, socialPlatform, uri, new IntentShare.onShareListener() {
                        @Override
                        public void onSuccess() {
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_success", null);
                        }

                        @Override
                        public void onFail(int code, String message, String shareWayType) {
                            GalaLogManager.e(TAG, message);
                            dispatchResult(code, message, shareWayType);
                        }
                    });
                    break;
                }
                default:
                    GalaLogManager.e(TAG, "不支持的分享类型");
                    dispatchResult(2002, "不支持的分享类型", socialPlatform.name());
                    break;
            }
        } catch (JSONException e) {
            GalaLogManager.e(TAG, "分享失败", e);
            // Only JSON errors are handled here; other exceptions leave this method and are
            // reported by the caller's catch.
            dispatchResult(2002, "程序错误" + e.getMessage(), socialPlatform.name());
        }
    }


    /**
     * Static so the IntentShare listeners and call can share it. For example (2001, "应用未安装",
     * "Facebook") sends {"code":2001,"message":"应用未安装","shareWayType":"Facebook"} as
     * gala_base_sdk_share_fail.
     */
    public static void dispatchResult(int code, String message, String shareWayType) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("message", message);
            result.put("shareWayType", shareWayType);
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", result.toString());
        } catch (JSONException e) {
            GalaLogManager.e(TAG, "回调失败", e);
        }
    }
}
