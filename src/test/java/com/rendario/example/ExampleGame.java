/*
 * The game activity that the example launcher starts; it gives the SDK base activity a new
 * CommonGameLifecycleObserver each time the base asks for one.
 */
package com.rendario.example;

import com.rendario.galabasesdk.base.BaseUnityGameActivity;
import com.rendario.galabasesdk.lifecycle.GameActivityLifecycleObserver;
import com.rendario.sdkbase.CommonGameLifecycleObserver;

/** The example game's Unity activity. */
public class ExampleGame extends BaseUnityGameActivity {

    @Override
    protected GameActivityLifecycleObserver getGameActivityLifecycleObserver() {
        return new CommonGameLifecycleObserver();
    }
}
