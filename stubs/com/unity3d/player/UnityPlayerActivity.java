/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity; it is NOT the engine.
 * An Activity whose onCreate creates the UnityPlayer view (a plain FrameLayout here) and sets it
 * as the content view, as Unity's does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
