/*
 * Holds the splash screen list. getSplashList returns the list itself rather than a copy, so
 * additions made through it are kept in this config in the order they were added.
 */
package com.rendario.galabasesdk.base.splash;

import java.util.ArrayList;
import java.util.List;

/** 开屏页配置：按顺序展示的开屏页列表，游戏在 getSplashScreenConfig() 中向列表添加 */
public class SplashScreenConfig {

    private final List<SplashScreen> splashList = new ArrayList<>();

    public List<SplashScreen> getSplashList() {
        return splashList;
    }
}
