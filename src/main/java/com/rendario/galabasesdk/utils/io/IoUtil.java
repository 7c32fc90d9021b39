/*
 * Closes a stream in a finally block without letting a close failure replace the original outcome.
 */
package com.rendario.galabasesdk.utils.io;

import java.io.Closeable;

public class IoUtil {

    /**
     * 关闭流，忽略 null 和关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
