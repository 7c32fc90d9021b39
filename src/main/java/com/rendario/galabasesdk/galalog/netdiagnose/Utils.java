/*
 * Static network-diagnostic helpers. The ping variants build a ping command line and run it
 * through executeCommand, which returns the process's standard output as text. pingAsync does the
 * same on a lazily created shared executor and hands the text to a callback. downloadSync fetches
 * a URL through CommonOkHttpClient, reads the whole body and reports the byte count and elapsed
 * milliseconds as a DownloadResult.
 */
package com.rendario.galabasesdk.galalog.netdiagnose;

import com.gala.okhttp.net.CommonOkHttpClient;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import gala.okhttp3.Request;
import gala.okhttp3.Response;
import gala.okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Utils {

    private Utils() {}

    /**
     * Volatile so that the double-checked locking in getExecutor publishes a fully built executor
     * to other threads.
     */
    private static volatile ExecutorService sExecutor;

    private static ExecutorService getExecutor() {
        if (sExecutor == null) {
            synchronized (Utils.class) {
                if (sExecutor == null) {
                    // With zero core threads and an unbounded queue, ThreadPoolExecutor queues
                    // each task and starts a worker only when none is running. In practice queued
                    // pings run one at a time, and the idle worker exits after 60 seconds.
                    sExecutor = new ThreadPoolExecutor(0, 2,
                            60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return sExecutor;
    }

    /**
     * The count is passed as "-c", the number of echo requests.
     */
    public static String ping(String address, int count) {
        return executeCommand("ping -c " + count + " " + address);
    }

    /**
     * Waits 1 second per reply, uses a 0.5-second interval, and sets no deadline or TTL. For
     * example, fastPing("host", 3) runs "ping -c 3 -W 1.0 -i 0.5 host".
     */
    public static String fastPing(String address, int count) {
        return ping(address, count, 1.0, 0.0, .5, -1);
    }

    /**
     * Each option is added only when its value is positive, so zero or negative values fall back
     * to ping's defaults. The double values print with a decimal point, for example "-w 2.0".
     */
    public static String ping(String address, int count, double wait_time, double deadline, double sleep, int ttl) {
        StringBuilder cmd = new StringBuilder("ping");
        if (count > 0) {
            cmd.append(" -c ").append(count);
        }
        if (wait_time > 0) {
            cmd.append(" -W ").append(wait_time);
        }
        if (deadline > 0) {
            cmd.append(" -w ").append(deadline);
        }
        if (sleep > 0) {
            cmd.append(" -i ").append(sleep);
        }
        if (ttl > 0) {
            cmd.append(" -t ").append(ttl);
        }
        cmd.append(' ').append(address);
        return executeCommand(cmd.toString());
    }

    public static void pingAsync(final String address, final int count, final double wait_time, final Callback<String> callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With a null callback the task does nothing and no process is started. The result
                // is delivered on the executor's thread.
                if (callback != null) {
                    String result = executeCommand("ping -c " + count + " -W " + wait_time + " " + address);
                    callback.onResult(result);
                }
            }
        });
    }

    public static String ping(String address, int count, int ttl) {
        // Uses a fixed 2-second deadline alongside the TTL.
        return executeCommand("ping -c " + count + " -w 2 -t " + ttl + " " + address);
    }

    /**
     * Runtime.exec splits the string on whitespace into arguments. Only standard output is read,
     * and each line gets a trailing newline. On any exception the error is logged and whatever
     * output was already collected is returned, which may be empty.
     */
    private static String executeCommand(String cmd) {
        final StringBuilder builder = new StringBuilder();

        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            // Called only after the output stream reaches end of file. The finally block then
            // destroys the process in every case.
            process.waitFor();
        } catch (Exception e) {
            GalaLogManager.e(e);
        } finally {
            IoUtil.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }

        return builder.toString();
    }

    /**
     * Only an HTTP 200 response with a body counts as success. The body is read to the end and
     * discarded, and its size is the number of bytes actually read. Elapsed time runs from just
     * before the request is executed until the last byte, so it includes connection setup.
     */
    public static DownloadResult downloadSync(String url) {
        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            long start = System.currentTimeMillis();
            response = CommonOkHttpClient.execute(request);
            ResponseBody responseBody = response.body();
            if (responseBody != null && response.code() == HttpURLConnection.HTTP_OK) {
                InputStream input = responseBody.byteStream();
                byte[] buffer = new byte[8 * 1024];
                int read;
                long contentLength = 0;
                while ((read = input.read(buffer)) != -1) {
                    contentLength += read;
                }
                return DownloadResult.success(contentLength, System.currentTimeMillis() - start);
            } else {
                // Any other status code, or a missing body, produces a failure whose message holds
                // the code and the body object's string form.
                return DownloadResult.failure(new RuntimeException("responseCode: " + response.code() + ", body: " + responseBody));
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
            return DownloadResult.failure(e);
        } finally {
            // Closes the response on every path, including the early returns above.
            IoUtil.closeQuietly(response);
        }
    }
}
