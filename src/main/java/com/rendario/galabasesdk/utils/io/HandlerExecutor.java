/*
 * Executor bound to one Looper through a Handler, so its tasks run on that Looper's thread.
 */
package com.rendario.galabasesdk.utils.io;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 在指定 Looper 上执行任务的 Executor
 */
public class HandlerExecutor implements Executor {

    private final Handler handler;

    public HandlerExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 已在该 Looper 线程上时直接执行，否则投递过去
     */
    @Override
    public void execute(Runnable command) {
        // Running inline on the owning thread means such a task runs before anything already
        // queued, unlike a posted one.
        if (Looper.myLooper() == handler.getLooper()) {
            command.run();
        } else {
            handler.post(command);
        }
    }

    public void postDelay(Runnable command, long delayMillis) {
        handler.postDelayed(command, delayMillis);
    }
}
