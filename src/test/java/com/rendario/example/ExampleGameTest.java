/*
 * setup() takes ExampleGame through create, start and resume under the SDK application. The test
 * then calls the registered gala_base_custom_function with functionName pack_time and an empty
 * parameter, passing the live game activity as its context.
 */
package com.rendario.example;

import static org.junit.Assert.assertEquals;

import com.rendario.galabasesdk.base.GalaBaseApplication;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's own manifest (its releaseTime meta-data) is the one the package manager answers from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalaBaseApplication.class)
public class ExampleGameTest {

    @Test
    public void packTimeAnswersTheGameManifestReleaseTime() {
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        assertEquals("2026-12-16", GalaBaseSdkManager.getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_custom_function")
                .call("{\"functionName\":\"pack_time\",\"parameter\":\"\"}", game));
    }
}
