/*
 * Classifies the active connection into a small integer code and finds a local IPv4 address.
 * getNetworkType reads the active NetworkInfo from ConnectivityManager. It returns WiFi or other
 * for non-mobile transports, and maps a mobile subtype through a switch. getIpAddress walks the
 * network interfaces in the order the system reports them. Both methods log any exception and fall
 * back to no network or an empty string.
 */
package com.rendario.galabasesdk.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络类型与本机 IP
 */
public class NetworkUtil {

    /**
     * These are the codes returned by getNetworkType; the values 6 to 8 are never produced.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    /**
     * 其他网络（以太网、未知移动网络等）
     */
    public static final int NETWORK_OTHER = 9;

    private NetworkUtil() {
    }

    /**
     * @return 当前网络类型：0 无网络，1 WiFi，2~5 移动网络 2G~5G，9 其他
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that is present but not connected, such as one still connecting, counts as
            // none.
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            // Any transport other than WiFi and mobile, such as Ethernet, is reported as 9 without
            // inspecting the subtype.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_OTHER;
            }
            // Subtypes are grouped by generation: LTE yields 4 and NR yields 5. IWLAN is counted
            // as 4G, and any subtype not listed, including unknown, yields 9.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_5G;
                default:
                    return NETWORK_OTHER;
            }
        } catch (Exception e) {
            // Any failure while querying, for example a security exception, is logged and reported
            // as no network.
            GalaLogManager.e(e);
            return NETWORK_NONE;
        }
    }

    /**
     * @return 本机第一个非回环的 IPv4 地址，没有时返回空字符串
     */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped, and IPv6 addresses are
                // ignored, so a device with only IPv6 addresses returns "".
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while enumerating is logged, and the method falls through to "".
            GalaLogManager.e(e);
        }
        return "";
    }
}
