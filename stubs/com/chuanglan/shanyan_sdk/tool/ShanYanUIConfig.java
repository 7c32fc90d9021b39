package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ShanYan (创蓝闪验) SDK's authorization-page config; the vendor SDK is not served
 * from a public repository. Only the called setters: each keeps its value under its name.
 */
public class ShanYanUIConfig {
    private final Map<String, Object> values;
    private final List<Object[]> customViews;

    private ShanYanUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<Object[]> customViews = new ArrayList<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setSloganHidden(boolean b) { return put("sloganHidden", b); }
        public Builder setShanYanSloganHidden(boolean b) { return put("shanYanSloganHidden", b); }
        public Builder setNavReturnImgHidden(boolean b) { return put("navReturnImgHidden", b); }
        public Builder setAuthNavHidden(boolean b) { return put("authNavHidden", b); }
        public Builder setLogoHidden(boolean b) { return put("logoHidden", b); }
        public Builder setNumberBold(boolean b) { return put("numberBold", b); }
        public Builder setLogBtnTextBold(boolean b) { return put("logBtnTextBold", b); }
        public Builder setPrivacyOffsetGravityLeft(boolean b) { return put("privacyOffsetGravityLeft", b); }
        public Builder setPrivacyState(boolean b) { return put("privacyState", b); }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return put("dialogTheme", new Object[]{isDialog, width, height, offsetX, offsetY, isBottom});
        }

        public Builder setNavColor(int i) { return put("navColor", i); }
        public Builder setNavTextColor(int i) { return put("navTextColor", i); }
        public Builder setLogoWidth(int i) { return put("logoWidth", i); }
        public Builder setLogoHeight(int i) { return put("logoHeight", i); }
        public Builder setLogoOffsetY(int i) { return put("logoOffsetY", i); }
        public Builder setNumFieldWidth(int i) { return put("numFieldWidth", i); }
        public Builder setNumFieldHeight(int i) { return put("numFieldHeight", i); }
        public Builder setNumberColor(int i) { return put("numberColor", i); }
        public Builder setNumFieldOffsetY(int i) { return put("numFieldOffsetY", i); }
        public Builder setNumberSize(int i) { return put("numberSize", i); }
        public Builder setLogBtnTextColor(int i) { return put("logBtnTextColor", i); }
        public Builder setLogBtnOffsetY(int i) { return put("logBtnOffsetY", i); }
        public Builder setLogBtnTextSize(int i) { return put("logBtnTextSize", i); }
        public Builder setLogBtnWidth(int i) { return put("logBtnWidth", i); }
        public Builder setLogBtnHeight(int i) { return put("logBtnHeight", i); }
        public Builder setPrivacyOffsetY(int i) { return put("privacyOffsetY", i); }
        public Builder setPrivacyTextSize(int i) { return put("privacyTextSize", i); }
        public Builder setPrivacyOffsetX(int i) { return put("privacyOffsetX", i); }
        public Builder setSloganTextColor(int i) { return put("sloganTextColor", i); }
        public Builder setSloganOffsetY(int i) { return put("sloganOffsetY", i); }
        public Builder setSloganTextSize(int i) { return put("sloganTextSize", i); }

        public Builder setNavText(String s) { return put("navText", s); }
        public Builder setLogBtnText(String s) { return put("logBtnText", s); }

        public Builder setAuthBGImgPath(Drawable d) { return put("authBGImg", d); }
        public Builder setLogoImgPath(Drawable d) { return put("logoImg", d); }
        public Builder setLogBtnImgPath(Drawable d) { return put("logBtnImg", d); }
        public Builder setUncheckedImgPath(Drawable d) { return put("uncheckedImg", d); }
        public Builder setCheckedImgPath(Drawable d) { return put("checkedImg", d); }

        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", new String[]{name, url}); }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return put("appPrivacyColor", new int[]{baseColor, protocolColor}); }

        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) {
            return put("privacyText", new String[]{s1, s2, s3, s4, s5});
        }

        public Builder addCustomView(View view, boolean finishAuth, boolean onTitleBar, ShanYanCustomInterface listener) {
            customViews.add(new Object[]{view, finishAuth, onTitleBar, listener});
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
