/*
 * Observer contract for the game activity, carrying a two-step game view controller and an
 * optional SDK lifecycle observer.
 */
package com.rendario.galabasesdk.lifecycle;

public interface GameActivityLifecycleObserver extends LifecycleObserver {

    public static interface GameViewController {
        void aboutToShowGameView();

        void showGameView();
    }

    void setGameViewController(GameViewController controller);

    GameViewController getGameViewController();

    void setSdkLifecycleObserver(ISdkLifecycleObserver sdkLifecycleObserver);
}
