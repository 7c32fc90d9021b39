/*
 * Maps a Locale to a supported language code by its language subtag, with special handling for
 * Chinese and Indonesian.
 */
package com.rendario.galabasesdk.utils.language;

import java.util.Locale;

/**
 * 服务器多语言支持的语言，name() 即请求里的 language 参数；不支持的语言为 NONE（不传该参数）
 */
public enum LanguageEnum {
    ZH_CN, ZH_TW, EN, JA, KO, RU, DE, FR, ES, PT, VI, TH, ID, NONE;

    public static LanguageEnum locale2LanguageEnum(Locale locale) {
        if (locale == null) {
            return NONE;
        }
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            // 繁体：显式 Hant 脚本，或台湾、香港、澳门地区
            String country = locale.getCountry();
            // Region wins over script: zh-Hans-HK still gives ZH_TW, while zh-CN or plain zh gives
            // ZH_CN.
            boolean traditional = "Hant".equals(locale.getScript())
                    || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? ZH_TW : ZH_CN;
        }
        if ("in".equals(language)) {
            // 印尼语的旧代码
            return ID;
        }
        // Other languages match the enum name ignoring case, so "ko" gives KO; "zh" never reaches
        // this loop.
        for (LanguageEnum value : values()) {
            if (value.name().equalsIgnoreCase(language)) {
                return value;
            }
        }
        return NONE;
    }
}
