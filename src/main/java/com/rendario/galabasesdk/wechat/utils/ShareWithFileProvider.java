package com.rendario.galabasesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.image.CompressOptions;
import com.rendario.galabasesdk.utils.image.ImageUtils;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.WeChatManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android 7.0 起微信不再读取其他应用的私有文件路径，图片需经 FileProvider 以 content:// 分享
 */
public class ShareWithFileProvider {
    /**
     * 微信 7.0.13 起支持 FileProvider 分享
     */
    private static final int WX_FILE_PROVIDER_SUPPORT_API = 0x27000D00;
    /**
     * Byte cap passed to the thumbnail compressor: 32768 bytes, that is 32 KB.
     */
    private static final int MAX_BYTE_COUNT_OF_THUMBNAIL = 32768;

    public static boolean CheckIfUseNewType(Activity activity, IWXAPI api) {
        // Both must hold: the OS is at Android 7.0 (N) or later, and WeChat reports a support API
        // level at least the constant above; if either fails, the result is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && api.getWXAppSupportAPI() >= WX_FILE_PROVIDER_SUPPORT_API;
    }

    public static void share(final Activity activity, String gala_base_wechat_share_info) {
        try {
            JSONObject object = new JSONObject(gala_base_wechat_share_info);
            // Only the exact string WeChatFriendCircle selects Moments; any other value or a
            // missing key sends to a single chat session.
            final int scene = "WeChatFriendCircle".equals(object.optString("shareWayType"))
                    ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // The callback receives both the saved file path and the decoded bitmap: the path
            // becomes the shared image and the bitmap becomes the thumbnail.
            ImageUtils.loadBitmap(activity, object.optString("imageUrl"), WeChatManager.MAX_LENGTH_OF_IMAGE_FILE, new ImageUtils.LoadImageCallback() {
                @Override
                public void onSuccess(String imageFilePath, Bitmap bitmap) {
                    try {
                        // The authority is the package name plus .galafileprovider; getUriForFile
                        // throws if no such provider covers the file, and the catch below turns
                        // that into a fail event.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".galafileprovider", new File(imageFilePath));
                        activity.grantUriPermission(WeChatManager.PACKAGE_NAME_OF_WECHAT, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(uri.toString());
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;
                        // The thumbnail is compressed from the decoded bitmap at quality 80 under
                        // the 32768-byte cap; the bitmap is recycled right after, so nothing below
                        // may touch it.
                        msg.thumbData = ImageUtils.compressBitmapToByteArray(bitmap, new CompressOptions(80, MAX_BYTE_COUNT_OF_THUMBNAIL));
                        bitmap.recycle();

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "share";
                        req.message = msg;
                        req.scene = scene;
                        // A new IWXAPI is built on each share from the appid read from the SDK
                        // properties.
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, FileUtil.readSDKPropertyInfo(activity, "gala_base_wechat_appid"));
                        // Only a false from sendReq is reported here; a successful send raises no
                        // event in this method.
                        if (!api.sendReq(req)) {
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", null);
                        }
                    } catch (Exception e) {
                        // Any exception while building or sending goes to this callback's own
                        // onFail, so it ends in the same fail event.
                        onFail(e);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    GalaLogManager.e(e);
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", null);
                }
            });
        } catch (JSONException e) {
            GalaLogManager.e(e);
            // Bad share JSON fails before any image is loaded.
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", null);
        }
    }
}
