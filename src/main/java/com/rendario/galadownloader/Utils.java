/*
 * Static helpers for the download code: deriving a file name from a URL, checking whether only
 * cellular networks are present, listing all files under a directory, hashing a file with MD5, and
 * searching a directory for a file by MD5 or by length. The two search methods run searchAllFiles,
 * and for MD5 calculateFileMD5, on a background thread and hand the result back on the main thread
 * through FileFoundCallback.
 */
package com.rendario.galadownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    private static final String TAG = "GalaDownloader-Utils";

    /**
     * 从url中获取下载文件的文件名称（包括文件后缀）
     */
    public static String getFileNameFromUrl(String url) {
        url = url.replace("\\", "/");
        int index = url.lastIndexOf('/');
        String fileName = url.substring(index + 1);
        if (fileName.contains("?")) {
            int queryIndex = fileName.indexOf("?");
            fileName = fileName.substring(0, queryIndex);
        }
        // Empty when the URL ends with a slash or the last segment starts with '?'; then a
        // time-based name is built, with an extension only if MimeTypeMap finds one.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "unknown_" + System.currentTimeMillis();
            String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
            if (!TextUtils.isEmpty(suffix)) {
                fileName += "." + suffix;
            }
        }
        return fileName;
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnlyMobileNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasMobile = false;
        boolean hasWifiOrEthernet = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 高版本，使用新API
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null) {
                    // Cellular is checked first, so a network reporting both cellular and Wi-Fi
                    // counts only as cellular.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        hasMobile = true;
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        hasWifiOrEthernet = true;
                    }
                }
            }
        } else {
            // 低版本，使用过时的方法
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            for (NetworkInfo ni : infos) {
                // Below API 23 only connected networks count, while the newer branch counts every
                // network that has capabilities.
                if (ni != null && ni.isConnected()) {
                    if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                        hasMobile = true;
                    } else if (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        hasWifiOrEthernet = true;
                    }
                }
            }
        }
        return hasMobile && !hasWifiOrEthernet;
    }

    /**
     * 在指定文件夹中查找所有的文件
     */
    public static List<File> searchAllFiles(File file) {
        // Recursive depth-first listing of regular files only, without the directories themselves;
        // null, missing or non-directory input gives an empty list.
        List<File> files = new ArrayList<>();
        if (file == null || !file.exists() || !file.isDirectory()) {
            return files;
        }
        File[] fs = file.listFiles();
        // listFiles 可能返回 null
        if (fs == null) {
            return files;
        }

        for (File item : fs) {
            if (item.isFile()) {
                files.add(item);
            } else if (item.isDirectory()) {
                files.addAll(searchAllFiles(item));
            }
        }

        return files;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the file's content, or null when the file is
     * missing or not a regular file, MD5 is unavailable, or reading fails.
     */
    public static String calculateFileMD5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            GalaLogManager.e(TAG, "MD5算法不可用", e);
            return null;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8192-byte chunks so a large file is never held whole in memory; -1 at end
            // of file ends the loop.
            while ((len = fileInputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }

            byte[] digestBytes = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                // 按无符号字节转换为十六进制，不足两位时补'0'
                String hex = Integer.toHexString(b & 0xFF);
                // Example: byte -1 masks to 255 and gives "ff"; byte 10 gives "a", padded to "0a".
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (IOException e) {
            GalaLogManager.e(TAG, "计算文件MD5时发生IO异常: " + file.getAbsolutePath(), e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return null;
    }

    public interface FileFoundCallback {
        void onFileFound(File file);
    }

    /**
     * An empty target reports null at once on the caller's thread. Otherwise the scan runs on a
     * new single-thread executor and the result is posted to the main looper. Matching ignores
     * case, the first match in searchAllFiles order wins, and a dir that is itself a file is
     * checked alone.
     */
    public static void findFileByMD5(File dir, String targetMD5, final FileFoundCallback callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(targetMD5)) {
            callback.onFileFound(null);
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File foundFile;
                if (dir.isFile()) {
                    String md5 = calculateFileMD5(dir);
                    foundFile = targetMD5.equalsIgnoreCase(md5) ? dir : null;
                } else {
                    File temp = null;
                    List<File> files = searchAllFiles(dir);
                    for (File f : files) {
                        if (targetMD5.equalsIgnoreCase(calculateFileMD5(f))) {
                            temp = f;
                            break;
                        }
                    }
                    foundFile = temp;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileFound(foundFile);
                    }
                });
            }
        });
        // shutdown lets the submitted scan finish and then lets the thread end, so each call uses
        // its own short-lived thread.
        executor.shutdown();
    }

    /**
     * Same flow as findFileByMD5 but compares byte lengths; a target of 0 or less reports null at
     * once, so empty files are never matched.
     */
    public static void findFileByLength(File dir, long targetFileLength, final FileFoundCallback callback) {
        if (callback == null) {
            return;
        }

        if (targetFileLength <= 0) {
            callback.onFileFound(null);
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File foundFile;
                if (dir.isFile()) {
                    long fileSize = dir.length();
                    foundFile = (targetFileLength == fileSize) ? dir : null;
                } else {
                    File temp = null;
                    List<File> files = searchAllFiles(dir);
                    for (File f : files) {
                        if (targetFileLength == f.length()) {
                            temp = f;
                            break;
                        }
                    }
                    foundFile = temp;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileFound(foundFile);
                    }
                });
            }
        });
        executor.shutdown();
    }

}
