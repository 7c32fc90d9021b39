package com.rendario.example;

import com.rendario.galabasesdk.base.GalaBaseInitActivity;

/** The example game's launcher: one splash layout, then the game activity. */
public class ExampleLauncher extends GalaBaseInitActivity {

    @Override
    public void initSplashData() {
        setSplashLayoutIds(R.layout.example_splash);
    }

    @Override
    public void initGame() {
        baseStartActivity(ExampleGame.class);
    }

    @Override
    public void doWhenActivityNormal() {
    }

    @Override
    public void doWhenActivityDuplicate() {
    }
}
