/*
 * Starts the one-key phone login SDK and runs its login flow for the game, reporting each outcome
 * as a named event through GalaBaseSdkInteractionHelper. sdkInit must run first: it initialises
 * OneKeyLoginManager and, after a 1022 init result, prefetches the phone number, retrying that
 * once after 3 seconds. sdkLogin parses the dialog size from loginSettings, picks an auth page
 * style from the theme property and the screen orientation, and then opens the auth page. Success
 * events carry the SDK's JSON result tagged with sdkChannelName "SY". Failures go through
 * DispatcherEventHelper with the SDK's result code.
 */
package com.rendario.galabasesdk.shanyan;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.rendario.galabasesdk.shanyan.utils.ConfigUtils;
import com.rendario.galabasesdk.shanyan.utils.DispatcherEventHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithInit;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithLogin;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GalaShanYanManager implements IGalaSDKManagerWithInit, IGalaSDKManagerWithLogin {
    /**
     * Set from the optional third "|" segment of loginSettings; being static, it keeps its last
     * value across login calls until a later three-segment setting overwrites it.
     */
    public static boolean isNewUi;

    @Override
    public void sdkInit(Activity activity) {
        // Uses the application context and the app id read from the "gala_base_shanyan_appid" SDK
        // property; the result arrives asynchronously in getInitStatus.
        OneKeyLoginManager.getInstance().init(activity.getApplicationContext(),
                FileUtil.readSDKPropertyInfo(activity, "gala_base_shanyan_appid"),
                new InitListener() {
                    @Override
                    public void getInitStatus(int code, String result) {
                        GalaLogManager.LogE("getInitStatus code:" + code + "  string:" + result);
                        //初始化成功返回状态码 1022
                        if (code == 1022) {
                            //初始化成功后首先通知游戏
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_init_sdk_success", null);
                            //预取号
                            OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                                @Override
                                public void getPhoneInfoStatus(int code, String result) {
                                    // Both branches log the same line; only a non-1022 prefetch
                                    // result schedules a retry.
                                    if (code == 1022) {
                                        GalaLogManager.LogE("getPhoneInfoStatus code:" + code + "  string:" + result);
                                    } else {
                                        GalaLogManager.LogE("getPhoneInfoStatus code:" + code + "  string:" + result);
                                        // 重新预取号服务
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                                                    @Override
                                                    public void getPhoneInfoStatus(int code, String result) {
                                                        if (code == 1022) {
                                                            GalaLogManager.LogE("getPhoneInfoStatus code:" + code + "  string:" + result);
                                                        } else {
                                                            GalaLogManager.LogE("getPhoneInfoStatus code:" + code + "  string:" + result);
                                                        }
                                                    }
                                                });
                                            }
                                        }, 3000);
                                    }
                                }
                            });
                        } else {
                            // Any code other than 1022 tells the game that init failed; no retry
                            // follows.
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_init_sdk_fail", null);
                        }
                    }
                });
    }

    @Override
    public void sdkLogin(Activity activity, String loginSettings) {
        // Zero means "not configured": getLandscapeUiConfig swaps a 0 width or height for 378 or
        // 228 dp.
        int dialog_width = 0;
        int dialog_height = 0;
        // Expects "width|height[|isNewUi]", e.g. "400|240|true" gives 400, 240 and isNewUi true; a
        // non-numeric width or height makes Integer.valueOf throw NumberFormatException out of
        // sdkLogin.
        if (!TextUtils.isEmpty(loginSettings) && loginSettings.contains("|")) {
            String[] arr = loginSettings.split("\\|");
            dialog_width = Integer.valueOf(arr[0]);
            dialog_height = Integer.valueOf(arr[1]);
            if (arr.length > 2) {
                isNewUi = Boolean.parseBoolean(arr[2]);
            }
        }
        GalaLogManager.LogD("闪验弹框宽高：" + dialog_width + "-" + dialog_height);
        //按配置的主题设置授权页UI
        if (FileUtil.readSDKPropertyInfo(activity, "gala_base_shanyan_theme").equals("normal")) {
            //全屏
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                //横屏
                OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCJSLandscapeUiConfig(activity.getApplicationContext()), null);
            //竖屏
            else
                OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCJSConfig(activity.getApplicationContext()), null);
        }
        //弹窗实现闪验UI
        else {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                //横屏
                OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getLandscapeUiConfig(activity.getApplicationContext(), dialog_width, dialog_height), null);
            else
                //竖屏
                OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getDialogUiConfig(activity.getApplicationContext()), null);
        }
        //拉起授权页
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // A code other than 1000 while opening the page is reported as a login failure, so
                // the game is not left waiting.
                if (code != 1000) {
                    DispatcherEventHelper.dispatchLoginFailureEventToAll(code);
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // On 1000 the SDK's JSON result is passed on with the channel tag added, so
                // receivers can tell which login channel produced it.
                if (code == 1000) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.put("sdkChannelName", "SY");
                        GalaBaseSdkInteractionHelper.dispatchEventToAll("gala_base_sdk_login_success",jsonObject.toString());
                        GalaLogManager.LogI("shanYan2.3.4.3-->login success");
                    } catch (JSONException e) {
                        GalaLogManager.e(e);
                    }
                } else if (code == 1011) {
                    DispatcherEventHelper.dispatchLoginFailureEventToAll(code);
                    GalaLogManager.LogE("getOneKeyLoginStatus code:" + code + "  string:" + result);
                } else {
                    DispatcherEventHelper.dispatchLoginFailureEventToAll(code);
                }
            }
        });
    }

    @Override
    public void sdkLogout() {

    }
}
