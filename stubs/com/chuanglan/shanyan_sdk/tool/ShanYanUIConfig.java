package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

/**
 * Stand-in for the ShanYan (创蓝闪验) SDK's authorization-page config; the vendor SDK is not served
 * from a public repository. Only the called setters. No authorization page opens in this build
 * (see OneKeyLoginManager), so nothing reads the page's settings and the setters keep none.
 */
public class ShanYanUIConfig {
    public static class Builder {
        public Builder setSloganHidden(boolean b) { return this; }
        public Builder setShanYanSloganHidden(boolean b) { return this; }
        public Builder setNavReturnImgHidden(boolean b) { return this; }
        public Builder setAuthNavHidden(boolean b) { return this; }
        public Builder setLogoHidden(boolean b) { return this; }
        public Builder setNumberBold(boolean b) { return this; }
        public Builder setLogBtnTextBold(boolean b) { return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean b) { return this; }
        public Builder setPrivacyState(boolean b) { return this; }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return this;
        }

        public Builder setNavColor(int i) { return this; }
        public Builder setNavTextColor(int i) { return this; }
        public Builder setLogoWidth(int i) { return this; }
        public Builder setLogoHeight(int i) { return this; }
        public Builder setLogoOffsetY(int i) { return this; }
        public Builder setNumFieldWidth(int i) { return this; }
        public Builder setNumFieldHeight(int i) { return this; }
        public Builder setNumberColor(int i) { return this; }
        public Builder setNumFieldOffsetY(int i) { return this; }
        public Builder setNumberSize(int i) { return this; }
        public Builder setLogBtnTextColor(int i) { return this; }
        public Builder setLogBtnOffsetY(int i) { return this; }
        public Builder setLogBtnTextSize(int i) { return this; }
        public Builder setLogBtnWidth(int i) { return this; }
        public Builder setLogBtnHeight(int i) { return this; }
        public Builder setPrivacyOffsetY(int i) { return this; }
        public Builder setPrivacyTextSize(int i) { return this; }
        public Builder setPrivacyOffsetX(int i) { return this; }
        public Builder setSloganTextColor(int i) { return this; }
        public Builder setSloganOffsetY(int i) { return this; }
        public Builder setSloganTextSize(int i) { return this; }

        public Builder setNavText(String s) { return this; }
        public Builder setLogBtnText(String s) { return this; }

        public Builder setAuthBGImgPath(Drawable d) { return this; }
        public Builder setLogoImgPath(Drawable d) { return this; }
        public Builder setLogBtnImgPath(Drawable d) { return this; }
        public Builder setUncheckedImgPath(Drawable d) { return this; }
        public Builder setCheckedImgPath(Drawable d) { return this; }

        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }

        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) {
            return this;
        }

        public Builder addCustomView(View view, boolean finishAuth, boolean onTitleBar, ShanYanCustomInterface listener) {
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
