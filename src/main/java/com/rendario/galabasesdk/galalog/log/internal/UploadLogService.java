/*
 * Runs a single daemon thread that pulls stored logs in the ready state in batches of up to 50,
 * posts each batch as one JSON body and marks it uploaded or deferred in the database. A new round
 * starts 10 seconds after the previous one ends. uploadDirectly sends a single log without
 * touching the database, either on the caller's thread or queued on that same thread. post is
 * shared by both paths and reads the current LogConfig on each call, so a server URL set later
 * takes effect on the next round.
 */
package com.rendario.galabasesdk.galalog.log.internal;

import android.text.TextUtils;

import com.gala.okhttp.net.CommonOkHttpClient;
import com.gala.okhttp.net.RequestCreateManager;
import com.rendario.galabasesdk.galalog.log.db.LogBean;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import gala.okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志上传服务：定时把数据库中准备上传的日志以 JSON POST 到日志服务器（游戏配置 logSystemServer + "/log"），
 * 成功的标记为已上传，失败的标记为延迟上传（24 小时后由 LogManager 初始化时恢复为准备上传）。
 */
public class UploadLogService {

    private static final String TAG = "日志上传";
    /**
     * 每批上传的最大条数
     */
    private static final int BATCH_SIZE = 50;
    /**
     * 两轮上传之间的间隔（秒）
     */
    private static final long INTERVAL_SECONDS = 10;

    private final LogContext logContext;
    /**
     * One thread serves both the periodic rounds and queued direct uploads, so they never run
     * concurrently. It is a daemon so it does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gala-log-upload");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean shutdown;

    public UploadLogService(LogContext logContext) {
        this.logContext = logContext;
    }

    public void start() {
        // The first round runs immediately. The delay is measured from the end of one round to the
        // start of the next, so a slow upload pushes later rounds back.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                uploadStoredLogs();
            }
        }, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 数据库不可用后停止从数据库上传；直接上传仍然可用
     */
    public void markShutdown() {
        shutdown = true;
    }

    /**
     * 不经过数据库，直接上传一条日志
     *
     * @param sync 是否在当前线程同步上传
     */
    public void uploadDirectly(final LogBean logBean, boolean sync) {
        if (sync) {
            post(Collections.singletonList(logBean));
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    post(Collections.singletonList(logBean));
                }
            });
        }
    }

    private void uploadStoredLogs() {
        // An empty server URL skips the round without touching the database, so ready logs stay
        // ready until a URL is configured.
        if (shutdown || TextUtils.isEmpty(logContext.logConfig.getServerUrl())) {
            return;
        }
        try {
            List<LogBean> logs;
            boolean success;
            // 一批满额且上传成功时继续上传下一批
            do {
                // Example with 120 ready logs: batches of 50, 50 and 20 are sent in one round, and
                // the batch of 20 ends the loop because it is short.
                logs = logContext.logDataOperator.queryAllByUploadStatus(LogBean.STATUS_READY, BATCH_SIZE);
                if (logs.isEmpty()) {
                    return;
                }
                // The whole batch shares one outcome. A failed post marks all of it deferred,
                // which takes it out of the ready query, so it is not retried in the next round.
                success = post(logs);
                long now = System.currentTimeMillis();
                for (LogBean log : logs) {
                    log.uploadStatus = success ? LogBean.STATUS_UPLOADED : LogBean.STATUS_DEFERRED;
                    log.uploadTime = now;
                }
                logContext.logDataOperator.updateAll(logs);
                GalaLogManager.i(TAG, (success ? "上传成功，数量：" : "上传失败，延迟上传，数量：") + logs.size());
            } while (success && logs.size() == BATCH_SIZE && !shutdown);
        } catch (Exception e) {
            // Catching here keeps the scheduled task alive; an exception escaping a
            // scheduleWithFixedDelay task would cancel all later rounds.
            GalaLogManager.e(TAG, "上传数据库中的日志失败", e);
        }
    }

    /**
     * @return 服务器是否以 2xx 接收
     */
    private boolean post(List<LogBean> logs) {
        LogConfig config = logContext.logConfig;
        if (TextUtils.isEmpty(config.getServerUrl())) {
            GalaLogManager.w(TAG, "未配置日志服务器 logSystemServer，不上传");
            return false;
        }
        Response response = null;
        try {
            JSONArray array = new JSONArray();
            for (LogBean log : logs) {
                array.put(toJson(log));
            }
            JSONObject body = new JSONObject();
            body.put("gameType", config.getGameType());
            body.put("channelName", config.getChannelName());
            body.put("androidID", logContext.androidID);
            body.put("logs", array);
            // Only a 2xx status counts as success. Any thrown exception, including a JSON error,
            // returns false, and the response is closed either way.
            response = CommonOkHttpClient.execute(RequestCreateManager.createPostRequest(config.getServerUrl() + "/log", body));
            return response.isSuccessful();
        } catch (Exception e) {
            GalaLogManager.e(TAG, "日志上传失败", e);
            return false;
        } finally {
            IoUtil.closeQuietly(response);
        }
    }

    private static JSONObject toJson(LogBean log) throws Exception {
        JSONObject json = new JSONObject();
        json.put("logInfo", log.logInfo);
        json.put("startTime", log.startTime);
        json.put("endTime", log.endTime);
        json.put("tag", log.tag);
        json.put("logLevel", log.logLevel);
        json.put("extraInfo", log.extraInfo);
        json.put("networkType", log.networkType);
        json.put("ip", log.ip);
        json.put("userId", log.userId);
        json.put("systemVersion", log.systemVersion);
        json.put("gameVersion", log.gameVersion);
        json.put("serverId", log.serverId);
        json.put("serverName", log.serverName);
        json.put("packageTag", log.packageTag);
        return json;
    }
}
