/*
 * Gives the authorization-page builder calls something to run against: every setter returns the
 * same builder unchanged, so chained calls never fail, and build always returns a new empty
 * config.
 */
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
        public Builder setSloganHidden(boolean hidden) { return this; }
        public Builder setShanYanSloganHidden(boolean hidden) { return this; }
        public Builder setNavReturnImgHidden(boolean hidden) { return this; }
        public Builder setAuthNavHidden(boolean hidden) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumberBold(boolean bold) { return this; }
        public Builder setLogBtnTextBold(boolean bold) { return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean left) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return this;
        }

        public Builder setNavColor(int color) { return this; }
        public Builder setNavTextColor(int color) { return this; }
        public Builder setLogoWidth(int width) { return this; }
        public Builder setLogoHeight(int height) { return this; }
        public Builder setLogoOffsetY(int offsetY) { return this; }
        public Builder setNumFieldWidth(int width) { return this; }
        public Builder setNumFieldHeight(int height) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumFieldOffsetY(int offsetY) { return this; }
        public Builder setNumberSize(int size) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnOffsetY(int offsetY) { return this; }
        public Builder setLogBtnTextSize(int size) { return this; }
        public Builder setLogBtnWidth(int width) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setPrivacyOffsetY(int offsetY) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setPrivacyOffsetX(int offsetX) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setSloganOffsetY(int offsetY) { return this; }
        public Builder setSloganTextSize(int size) { return this; }

        public Builder setNavText(String text) { return this; }
        public Builder setLogBtnText(String text) { return this; }

        public Builder setAuthBGImgPath(Drawable image) { return this; }
        public Builder setLogoImgPath(Drawable image) { return this; }
        public Builder setLogBtnImgPath(Drawable image) { return this; }
        public Builder setUncheckedImgPath(Drawable image) { return this; }
        public Builder setCheckedImgPath(Drawable image) { return this; }

        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }

        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) {
            return this;
        }

        /**
         * The custom view and its click listener are dropped here, so the listener never runs,
         * while the vendor builder attaches the view to the page.
         */
        public Builder addCustomView(View view, boolean finishAuth, boolean onTitleBar, ShanYanCustomInterface listener) {
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
