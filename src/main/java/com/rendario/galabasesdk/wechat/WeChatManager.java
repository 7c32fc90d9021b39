/*
 * Drives WeChat login and sharing through the WeChat Open SDK. The app id is read lazily from the
 * SDK properties and cached in an instance field. Login sends an auth request to the installed
 * WeChat app and falls back to QR-code login when the app is missing. Share parses JSON, either
 * hands image shares to the FileProvider path or picks a chat or timeline scene, loads any image,
 * compresses a thumbnail and sends the request. Share failures are reported to the game as
 * "gala_base_sdk_share_fail". The public static pay fields are written by GalaWeChatManager.
 */
package com.rendario.galabasesdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithLogin;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithPay;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithShare;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.image.CompressOptions;
import com.rendario.galabasesdk.utils.image.ImageUtils;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.utils.LoginByGrcode;
import com.rendario.galabasesdk.wechat.utils.ShareWithFileProvider;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatManager implements IGalaSDKManagerWithLogin, IGalaSDKManagerWithShare, IGalaSDKManagerWithPay {
    public static final String PACKAGE_NAME_OF_WECHAT = "com.tencent.mm";

    /**
     * An empty string means "not loaded yet"; each login or share re-reads the properties while it
     * stays empty.
     */
    private String gala_base_wechat_appid = "";
    public static String gala_base_wechat_pay_appid = "";
    public static String orderId = "";
    /**
     * 26214400 bytes is 25 × 1024 × 1024, the size cap passed to loadBitmap for image shares.
     */
    public static final long MAX_LENGTH_OF_IMAGE_FILE = 26214400;   //25M的限制
    // 缩略图的最大字节数
    private static final int MAX_BYTE_COUNT_OF_THUMBNAIL = 32768;

    @Override
    public void sdkLogin(final Activity activity, String gala_base_wechat_login_info) {
        // The app id is loaded before the install check, so the QR fallback runs after it has been
        // read.
        if("".equals(gala_base_wechat_appid)){
            getMetaData(activity);
        }

        /*首先判断是否安装微信*/
        boolean isWXAppInstalled = ApplicationInfoUtil.isAppInstalled(activity,PACKAGE_NAME_OF_WECHAT);
        // Without the WeChat app, a non-empty login info string goes to QR-code login, and an
        // empty or null one starts scanQr. Neither path sends an auth request.
        if (!isWXAppInstalled) {
            if(!TextUtils.isEmpty(gala_base_wechat_login_info)) {
                LoginByGrcode.getInstance().login(activity,gala_base_wechat_login_info);
                return;
            }else {
                LoginByGrcode.scanQr();
                return;
            }
        }

        /*注册应用到微信平台*/
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, gala_base_wechat_appid);
        // The app id must be registered with this IWXAPI before sendReq.
        wxapi.registerApp(gala_base_wechat_appid);
        //微信登录权限
        SendAuth.Req req = new SendAuth.Req();
        // Requests user-info scope; state and transaction are fixed strings.
        req.scope = "snsapi_userinfo";
        //客户端状态
        req.state = "new_soccer";
        req.transaction="login";
        //邀请登录
        wxapi.sendReq(req);
    }

    private void getMetaData(Context context){
        // Returns whatever readSDKPropertyInfo gives; if that is empty again, the next call
        // retries.
        gala_base_wechat_appid = FileUtil.readSDKPropertyInfo(context, "gala_base_wechat_appid");
    }


    @Override
    public void sdkLogout() {

    }

    @Override
    public void sdkPay(final Activity activity, String gala_base_wechat_pay_info) {

    }

    @Override
    public void sdkShare(final Activity activity, final String gala_base_wechat_share_info){
        // Unlike login, share checks installation before loading the app id and has no fallback,
        // only a toast and no fail event.
        if(!ApplicationInfoUtil.isAppInstalled(activity, PACKAGE_NAME_OF_WECHAT)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "尚未安装微信客户端,请安装后重试", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        if("".equals(gala_base_wechat_appid)){
            getMetaData(activity);
        }

        try {
            JSONObject object = new JSONObject(gala_base_wechat_share_info);
            IWXAPI api = WXAPIFactory.createWXAPI(activity,gala_base_wechat_appid);

            // getString throws if shareType or shareWayType is missing; that ends in a share-fail
            // event below.
            if(object.getString("shareType").equals("Image")){
                // When CheckIfUseNewType returns true, image shares go entirely through the
                // FileProvider helper with the raw JSON, and the scene handling below is skipped.
                if(ShareWithFileProvider.CheckIfUseNewType(activity,api)){
                    //通过FileProvider分享图片
                    ShareWithFileProvider.share(activity,gala_base_wechat_share_info);
                    return;
                }
            }

            // wxShareScene stays 0 for an unknown shareWayType, but the second switch then does
            // nothing. An unknown value therefore sends nothing and raises no fail event.
            int wxShareScene = 0;
            String shareWayType = object.getString("shareWayType");
            switch (shareWayType){
                case "WeChatFriend":
                    wxShareScene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case "WeChatFriendCircle":
                    wxShareScene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                default:
                    break;
            }

            // Only the two known ways reach shareToWeChat.
            switch (shareWayType){
                case "WeChatFriend":
                case "WeChatFriendCircle":
                    shareToWeChat(activity, object, wxShareScene);
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            GalaLogManager.e(e);
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", null);
        }
    }

    private void shareToWeChat(Activity activity, JSONObject shareInfo, int wxShareScene){
        // optString returns an empty string for missing keys, so a shareType other than Url or
        // Image sends nothing, with no event.
        String shareType = shareInfo.optString("shareType");
        // A missing imageUrl becomes an empty string. For links that means no thumbnail; for
        // images it is passed to loadBitmap as it is.
        String imageUrl = shareInfo.optString("imageUrl");

        switch (shareType){
            case "Url":
                String link = shareInfo.optString("link");
                String title = shareInfo.optString("title");
                String content = shareInfo.optString("content");
                shareLink(activity, wxShareScene, link, title, content, imageUrl);
                break;

            case "Image":
                shareImage(activity, wxShareScene, imageUrl);
                break;

            default:
                break;
        }
    }

    private void shareImage(Activity activity, int wxShareScene, String imageUrlStr){
        // The file must fit within MAX_LENGTH_OF_IMAGE_FILE. The image goes to WeChat by file
        // path, and the bitmap is used only for the thumbnail.
        ImageUtils.loadBitmap(activity, imageUrlStr, MAX_LENGTH_OF_IMAGE_FILE, new ImageUtils.LoadImageCallback() {
            @Override
            public void onSuccess(String imageFilePath, Bitmap bitmap) {

                WXMediaMessage msg = new WXMediaMessage();
                WXImageObject imageObject = new WXImageObject();

                imageObject.setImagePath(imageFilePath);
                msg.mediaObject = imageObject;
                // The thumbnail is compressed at quality 80 with a cap of 32768 bytes.
                msg.thumbData = ImageUtils.compressBitmapToByteArray(bitmap,
                        new CompressOptions(80, MAX_BYTE_COUNT_OF_THUMBNAIL)
                );
                // The bitmap is recycled once its bytes are in thumbData, so it must not be used
                // after this line.
                bitmap.recycle();

                sendShareRequest(activity, wxShareScene, msg);
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", null);
            }
        });
    }

    private void shareLink(final Activity activity, final int wxShareScene, String link,
                           final String title, final String content, String imageUrlStr){
        final WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = link;
        msg.mediaObject = webpageObject;

        msg.title = title;
        msg.description = content;

        // An empty image URL sends the link right away, without a thumbnail.
        if (imageUrlStr.isEmpty()){
            sendShareRequest(activity, wxShareScene, msg);
        }else{
            // This overload passes no size limit, unlike shareImage.
            ImageUtils.loadBitmap(activity, imageUrlStr, new ImageUtils.LoadImageCallback() {
                @Override
                public void onSuccess(String imageFilePath, Bitmap bitmap) {

                    msg.thumbData = ImageUtils.compressBitmapToByteArray(bitmap,
                            new CompressOptions(80, MAX_BYTE_COUNT_OF_THUMBNAIL)
                    );
                    bitmap.recycle();

                    sendShareRequest(activity, wxShareScene, msg);
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", null);
                }
            });
        }
    }

    private void sendShareRequest(Activity activity, int wxShareScene, WXMediaMessage msg){
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share";
        req.message = msg;
        req.scene = wxShareScene;

        // A new IWXAPI is made with the cached app id for each send. Only a false return from
        // sendReq raises the fail event here; a true return sends no event.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, gala_base_wechat_appid);
        boolean isSuccess = api.sendReq(req);
        if(!isSuccess){
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_share_fail", null);
        }
    }
}
