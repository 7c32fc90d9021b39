/*
 * Builds the UI configurations for the one-key login auth page and sizes its landscape dialog to
 * the device screen. getLandscapeUiConfig defaults the requested dialog size, scales it with
 * calculateDialogSize, and then builds a ShanYanUIConfig. That config has a navigation bar, a
 * number field, a login button, privacy checkboxes tinted grey, and three custom views. Two of the
 * custom views close the auth page after sending a login failure event through
 * DispatcherEventHelper, and the third does nothing when clicked.
 */
package com.rendario.galabasesdk.shanyan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.rendario.galabasesdk.shanyan.R;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

public class ConfigUtils {

    /**
     * 弹窗UI
     */
    public static ShanYanUIConfig getDialogUiConfig(Context context) {
        return null;
    }

    /**
     * 全屏页面竖屏UI
     */
    public static ShanYanUIConfig getCJSConfig(Context context) {
        return null;
    }

    /**
     * 全屏页面横屏UI
     */
    public static ShanYanUIConfig getCJSLandscapeUiConfig(Context context) {
        return null;
    }

    /**
     * Scales a dp size to the screen against a 2590 x 1260 px reference and returns {widthDp,
     * heightDp}, keeping the aspect ratio. For example, 378 x 228 on a 2400 x 1080 screen at
     * density 3.0 gives base 1356 x 818 px and ratios 0.9266 and 0.8571. Height leads, so the
     * height is round(818 × 0.8571) = 701 px, the width is round(701 × 1.6577) = 1162 px, and the
     * result is {387, 234} dp.
     */
    public static int[] calculateDialogSize(Context context, int originalWidth, int originalHeight) {
        // 1. 获取设备参数
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int actualWidth = metrics.widthPixels;
        int actualHeight = metrics.heightPixels;
        float actualDensity = metrics.density;

        GalaLogManager.d("闪验-actualDensity", actualDensity + "");
        GalaLogManager.d("闪验-actualWidth", actualWidth + "");
        GalaLogManager.d("闪验-actualHeight", actualHeight + "");

        // 2. 固定的目标密度系数
        final float targetDensity = 3.5875f;

        // 3. 计算基准占比尺寸（px）
        int basePxWidth = Math.round(originalWidth * targetDensity);
        // The base pixel size uses the fixed 3.5875 factor, not the device density, so the same
        // input gives the same base size on every device.
        int basePxHeight = Math.round(originalHeight * targetDensity);


        // 记录原始宽高比
        float aspectRatio = (float) basePxWidth / basePxHeight;

        // 6. 动态缩放因子计算
        final float referenceWidth = 2590f;
        // 1440 × 0.875 = 1260 px reference height.
        final float referenceHeight = 1440 * 0.875f;

        float widthRatio = actualWidth / referenceWidth;
        float heightRatio = actualHeight / referenceHeight;
        // The smaller ratio is used so the dialog fits both dimensions of the screen; the 1.0f
        // multiplier leaves it unchanged.
        float scaleFactor = Math.min(widthRatio, heightRatio) * 1.0f; // 微调系数

        // 7. 按比例缩放计算
        int finalWidthPx;
        int finalHeightPx;

        // The leading side is scaled directly and the other side is derived from aspectRatio, so
        // rounding cannot distort the ratio beyond one pixel.
        if (widthRatio <= heightRatio) {
            // 宽度成为主导
            finalWidthPx = Math.round(basePxWidth * scaleFactor);
            finalHeightPx = Math.round(finalWidthPx / aspectRatio);
        } else {
            // 高度成为主导
            finalHeightPx = Math.round(basePxHeight * scaleFactor);
            finalWidthPx = Math.round(finalHeightPx * aspectRatio);
        }

        // 8. 转换回dp并返回
        return new int[]{
                Math.round(finalWidthPx / actualDensity),
                Math.round(finalHeightPx / actualDensity)
        };
    }

    /**
     * 横屏弹窗UI配置
     */
    public static ShanYanUIConfig getLandscapeUiConfig(Context context, int dialog_width, int dialog_height) {

        // Zero from an unset loginSettings falls back to 378 x 228 dp; this also keeps
        // calculateDialogSize from dividing by a zero base height.
        int final_dialog_width = (dialog_width == 0 ? 378 : dialog_width);
        int final_dialog_height = (dialog_height == 0 ? 228 : dialog_height);

        // Final is required here because the array is read while the builder chain is set up
        // below.
        final int[] scaledDialogSize = calculateDialogSize(context, final_dialog_width, final_dialog_height);

        GalaLogManager.d("闪验-最终计算宽高dp", scaledDialogSize[0] + "," + scaledDialogSize[1]);

        //授权页面背景图
        Drawable bg_image = context.getResources().getDrawable(R.drawable.sysdk_login_bg_layer);
        //授权页面专属登录按钮
        Drawable btn_login = context.getResources().getDrawable(R.drawable.galaaccount_button_right_bottom_icon);

        Drawable checkbox_uncheck = context.getResources().getDrawable(R.drawable.umcsdk_uncheck_image);
        // 设置灰色
        checkbox_uncheck.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
        Drawable checkbox_checked = context.getResources().getDrawable(R.drawable.umcsdk_checked_image);
        // 遍历图层并设置颜色
        LayerDrawable layerDrawable = (LayerDrawable) checkbox_checked;
        // The cast requires the checked image resource to be a layer-list; another drawable type
        // throws ClassCastException.
        int layerCount = layerDrawable.getNumberOfLayers();
        for (int i = 0; i < layerCount; i++) {
            Drawable d = layerDrawable.getDrawable(i);
            d.mutate(); // 确保不影响原始资源
            d.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));
        }
        View dialogBottomLine = new View(context);
        dialogBottomLine.setBackgroundColor(0xFFE8E8E8);
        RelativeLayout.LayoutParams dialogBottomLine_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbScreenUtils.dp2px(context, 1f));
        dialogBottomLine_lp.setMargins(0, AbScreenUtils.dp2px(context, 15f), 0, 0);
        dialogBottomLine.setLayoutParams(dialogBottomLine_lp);
        Button closeBtn = new Button(context);
        Drawable dr = ContextCompat.getDrawable(context, R.drawable.galaaccountsprite_account_close);
        dr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#8A9198"), PorterDuff.Mode.SRC_ATOP));
        closeBtn.setBackground(dr);
        RelativeLayout.LayoutParams closeBtn_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins an 18 x 18 dp close icon to the top-right corner with a 10 dp inset.
        closeBtn_lp.setMargins(0, AbScreenUtils.dp2px(context, 10f), AbScreenUtils.dp2px(context, 10f), 0);
        closeBtn_lp.width = AbScreenUtils.dp2px(context, 18f);
        closeBtn_lp.height = AbScreenUtils.dp2px(context, 18f);
        closeBtn_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtn.setLayoutParams(closeBtn_lp);


        TextView sysdk_dialog_register = new TextView(context);
        sysdk_dialog_register.setText("验证码登录>>");
        sysdk_dialog_register.setTextSize(13f);
        sysdk_dialog_register.setTextColor(Color.parseColor("#87898E"));
        RelativeLayout.LayoutParams sysdk_dialog_register_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed 105 dp from the top and centred; clicking it closes the page with failure code
        // 999002 (see below).
        sysdk_dialog_register_lp.setMargins(0, AbScreenUtils.dp2px(context, 105f), 0, 0);
        sysdk_dialog_register_lp.height = AbScreenUtils.dp2px(context, 30f);
        sysdk_dialog_register_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sysdk_dialog_register.setLayoutParams(sysdk_dialog_register_lp);


        Button pwdLoginBtn = new Button(context);
        pwdLoginBtn.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams pwdLoginBtn_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin of 150 is in raw pixels, while the other margins are converted from
        // dp.
        pwdLoginBtn_lp.setMargins(0, AbScreenUtils.dp2px(context, 11f), AbScreenUtils.dp2px(context, 10f), 150);
        pwdLoginBtn_lp.width = AbScreenUtils.dp2px(context, 220f);
        pwdLoginBtn_lp.height = AbScreenUtils.dp2px(context, 33f);
        pwdLoginBtn_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pwdLoginBtn.setLayoutParams(pwdLoginBtn_lp);

        // The dialog size passed here is the scaled dp pair, not the raw loginSettings values.
        return new ShanYanUIConfig.Builder()
                .setSloganHidden(true)
                .setShanYanSloganHidden(true)
                //弹窗模式及弹窗宽高
                .setDialogTheme(true, scaledDialogSize[0], scaledDialogSize[1], 0, 0, false)

                //导航栏
                .setNavColor(Color.parseColor("#EAEFF2"))
                .setNavText("手机号一键登录")
                .setNavTextColor(Color.parseColor("#676D74"))
                .setNavReturnImgHidden(true)

                //授权页面背景
                .setAuthBGImgPath(bg_image)
                //授权页面导航
                .setAuthNavHidden(false)
                //logo
                .setLogoImgPath(btn_login)
                .setLogoWidth(220)
                .setLogoHeight(33)
                .setLogoOffsetY(18)
                .setLogoHidden(true)

                //手机号框
                .setNumFieldWidth(220)
                .setNumFieldHeight(33)
                .setNumberColor(Color.parseColor("#2A2B39"))
                .setNumFieldOffsetY(12)
                .setNumberSize(15)
                .setNumberBold(true)

                //授权页面按钮
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFF27312A)
                .setLogBtnImgPath(btn_login)
                .setLogBtnOffsetY(50)
                .setLogBtnTextSize(15)
                .setLogBtnWidth(200)
                .setLogBtnHeight(45)
                .setLogBtnTextBold(true)

                //协议配置
                .setAppPrivacyOne("用户协议", "https://www.company.example/ToS.html")
                .setAppPrivacyTwo("隐私政策", "http://www.company.example/PrivacyPolicy.html")
                .setPrivacyOffsetY(136)
                .setUncheckedImgPath(checkbox_uncheck)
                .setCheckedImgPath(checkbox_checked)
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyTextSize(10)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#272B34"))
                .setPrivacyOffsetX(65)
                .setPrivacyState(false)
                .setPrivacyText("我已详细阅读并同意", "及", "及", "", "")

                //标语
                .setSloganTextColor(0xFF999999)
                .setSloganOffsetY(45)
                .setSloganTextSize(9)
                .setSloganHidden(true)


                //自定义布局1
                .addCustomView(closeBtn, true, true, new ShanYanCustomInterface() {

                    // Sends failure code 1011 before closing the page, so the game gets a result
                    // even though the SDK login listener reported nothing.
                    @Override
                    public void onClick(Context context, View view) {
                        DispatcherEventHelper.dispatchLoginFailureEventToAll(1011);
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                    }
                })
                .addCustomView(sysdk_dialog_register, true, false, new ShanYanCustomInterface() {
                    // Closes the page after sending failure code 999002, which lets the game tell
                    // this exit apart from the close button's 1011.
                    @Override
                    public void onClick(Context context, View view) {
                        DispatcherEventHelper.dispatchLoginFailureEventToAll(999002);
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                    }
                })
                //透明按钮，点击无操作
                .addCustomView(pwdLoginBtn, false, false, new ShanYanCustomInterface() {
                    // This is a transparent overlay and its click is deliberately left empty.
                    @Override
                    public void onClick(Context context, View view) {
                    }
                })
                .build();
    }
}
