/*
 * Records activity lifecycle events into a bounded, process-wide history and renders that history
 * on demand. Each callback formats a line (time, activity identity, event) through record, which
 * appends to a shared deque under that deque's lock. collectNecessaryInfo reads the same deque
 * under the same lock to build a report. The constructor writes the first entry, so the history
 * starts when an instance is created.
 */
package com.rendario.galabasesdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * 记录进程内 activity 的生命周期历史，异常打点时由 collectNecessaryInfo 输出
 */
public class GalaActivityLifecycleCallbacks extends AbstractActivityLifecycleCallbacks {

    /**
     * Only the newest 50 lines are kept. The 51st record evicts the oldest.
     */
    private static final int MAX_RECORDS = 50;
    private static final ArrayDeque<String> records = new ArrayDeque<>();

    public GalaActivityLifecycleCallbacks(Application application) {
        record(application.getPackageName(), "application 注册生命周期监听");
    }

    private static void record(String name, String event) {
        // A new SimpleDateFormat is created per call because the formatter is not thread-safe to
        // share. The timestamp is taken before the lock, so under contention lines can land
        // slightly out of time order.
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + name + " " + event;
        synchronized (records) {
            if (records.size() >= MAX_RECORDS) {
                records.removeFirst();
            }
            records.addLast(line);
        }
    }

    private static void record(Activity activity, String event) {
        // identityHashCode in hex tells apart two live instances of the same class, for example
        // MainActivity@1a2b3c(task 12).
        record(activity.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(activity))
                + "(task " + activity.getTaskId() + ")", event);
    }

    /**
     * 当前 activity 的启动信息与生命周期历史
     */
    public static String collectNecessaryInfo(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // A null activity skips the header but still returns the full history.
        if (activity != null) {
            sb.append("activity: ").append(activity.getClass().getName())
                    .append(", taskId: ").append(activity.getTaskId())
                    .append(", isTaskRoot: ").append(activity.isTaskRoot())
                    .append(", intent: ").append(activity.getIntent()).append('\n');
        }
        sb.append("生命周期记录:\n");
        // Iterating under the same lock that record uses prevents ConcurrentModificationException
        // while callbacks keep arriving on other threads.
        synchronized (records) {
            for (String line : records) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null saved state marks a re-creation, for example after rotation or process
        // restore.
        record(activity, "onCreate" + (savedInstanceState != null ? "(恢复)" : ""));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        record(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        record(activity, "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        record(activity, "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        record(activity, "onStop");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        record(activity, "onDestroy" + (activity.isFinishing() ? "(finishing)" : ""));
    }
}
