/*
 * Watches Wi-Fi and cellular networks that offer internet access and reports each one becoming
 * available or lost to a single NetworkStateCallback, along with its first IPv4 address.
 * startMonitoring first undoes any earlier monitoring, then registers one system callback per
 * transport. Each onAvailable that finds an IPv4 address records the network's id in a map keyed
 * by transport type, and onLost removes it. bindSocket reads that map to bind a raw socket
 * descriptor to the recorded network, building the Network object through reflection. When a VPN
 * is up, onAvailable skips the address lookup and reports a null IP.
 */
package com.rendario.galabasesdk.utils.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.log.LogHelper;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 监听WIFI/Cellular网络状态; 如果系统连接VPN, 网络可用时不查询网络详情, 通知的IP为null;
 */
public class NetworkStateManager {
    private static final String TAG = "NetworkStateManager";
    /**
     * The NetworkCapabilities transport constants serve as this class's network type values: as
     * map keys, in the values passed to callers, and as the argument bindSocket expects.
     */
    private static final int NETWORK_TYPE_CELLULAR = NetworkCapabilities.TRANSPORT_CELLULAR;
    private static final int NETWORK_TYPE_WIFI = NetworkCapabilities.TRANSPORT_WIFI;

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread never sees a
     * reference to a partly built instance.
     */
    private static volatile NetworkStateManager sInstance;
    /**
     * Maps transport type to netId. It is written from the network callbacks and read in
     * bindSocket, which may run on other threads, hence the concurrent map.
     */
    private final Map<Integer, Integer> networkTypeToNetworkIdMap = new ConcurrentHashMap<>();
    /**
     * Holds the exact object passed to requestNetwork so stopMonitoring can unregister it; null
     * while nothing is registered for that transport.
     */
    private ConnectivityManager.NetworkCallback cellularNetworkCallback;
    private ConnectivityManager.NetworkCallback wifiNetworkCallback;
    private NetworkStateCallback networkStateCallback;

    private NetworkStateManager() {
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static NetworkStateManager getInstance() {
        if (sInstance == null) {
            synchronized (NetworkStateManager.class) {
                if (sInstance == null) {
                    sInstance = new NetworkStateManager();

                }
            }
        }

        return sInstance;
    }

    /**
     * 启动网络状态监听
     */
    public void startMonitoring(Activity activity, NetworkStateCallback callback) {
        // Unregisters any earlier callbacks first, so calling startMonitoring twice leaves only
        // one callback per transport. This also clears networkStateCallback, which the next line
        // sets again.
        stopMonitoring(activity);
        networkStateCallback = callback;
        // Cellular is registered before Wi-Fi; each gets its own callback object, stored in its
        // own field.
        registerNetworkCallback(activity, NETWORK_TYPE_CELLULAR);
        registerNetworkCallback(activity, NETWORK_TYPE_WIFI);
    }

    /**
     * 停止网络状态监听
     */
    public void stopMonitoring(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (cellularNetworkCallback != null) {
                try {
                    // unregisterNetworkCallback throws IllegalArgumentException for a callback
                    // that is not registered. Here that is only logged.
                    connectivityManager.unregisterNetworkCallback(cellularNetworkCallback);
                } catch (Exception e) {
                    LogHelper.debug("connectivityManager.unregisterNetworkCallback exception: "
                            + Log.getStackTraceString(e), TAG);
                }
                // The field is cleared even when unregistering threw, so a later stop does not try
                // the same object again.
                cellularNetworkCallback = null;
            }

            if (wifiNetworkCallback != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(wifiNetworkCallback);
                } catch (Exception e) {
                    LogHelper.debug("connectivityManager.unregisterNetworkCallback exception: "
                            + Log.getStackTraceString(e), TAG);
                }
                wifiNetworkCallback = null;
            }
        }

        // The caller callback is cleared even when ConnectivityManager is null. The netId map is
        // not cleared, so ids recorded earlier stay visible to bindSocket.
        networkStateCallback = null;
    }

    /**
     * 注册网络回调
     *
     * @param activity    Context
     * @param networkType 网络类型：NetworkCapabilities.TRANSPORT_CELLULAR，NetworkCapabilities.TRANSPORT_WIFI
     */
    private void registerNetworkCallback(Activity activity, int networkType) {
        // Only the Wi-Fi and cellular transports are accepted; any other value registers nothing.
        if (!isNetworkTypeValid(networkType)) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // Used only in log lines inside the callback below.
        final String networkTypeName = getNetworkTypeName(networkType);

        // 网络状态回调
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // 如果当前有VPN连接, 则不查询网络详情
                boolean isVpnConnected = isAnyVpnConnected(connectivityManager);
                // With a VPN up, no IP is read and no netId is recorded, so bindSocket for this
                // type finds no entry unless one was stored earlier.
                if (isVpnConnected) {
                    dispatchNetworkAvailable(networkType, null);
                    return;
                }

                String inetAddress = null;
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                if (linkProperties != null) {
                    // Takes the first IPv4 address with a non-null host string. IPv6 addresses are
                    // skipped, so an IPv6-only network is reported with a null IP and gets no map
                    // entry.
                    for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                        InetAddress address = linkAddress.getAddress();
                        if (address instanceof Inet4Address) {
                            inetAddress = address.getHostAddress();
                            if (inetAddress != null) {
                                // Records the integer parsed from the Network's string form;
                                // bindSocket later rebuilds a Network from it. A later onAvailable
                                // for the same transport overwrites the entry.
                                networkTypeToNetworkIdMap.put(networkType, Integer.valueOf(network.toString()));
                                GalaLogManager.i(TAG, "[" + networkTypeName + "] onAvailable, inetAddress: " + inetAddress);
                                break;
                            }
                        }
                    }
                }

                // Dispatched even when no IPv4 address was found, in which case the IP is null.
                dispatchNetworkAvailable(networkType, inetAddress);
            }

            @Override
            public void onLost(Network network) {
                // If the lost network's link properties are already gone, the IP is null and this
                // type's map entry is removed if it still names this network.
                String inetAddress = null;
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                if (linkProperties != null) {
                    for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                        InetAddress address = linkAddress.getAddress();
                        if (address instanceof Inet4Address) {
                            inetAddress = address.getHostAddress();
                            if (inetAddress != null) {
                                // Removes this transport's entry whatever network id it holds.
                                networkTypeToNetworkIdMap.remove(networkType);
                                GalaLogManager.i(TAG, "[" + networkTypeName + "] onLost, inetAddress: " + inetAddress);
                                dispatchNetworkLost(networkType, inetAddress);
                                return;
                            }
                        }
                    }
                }

                // The two-argument remove deletes the entry only if it still maps to this
                // network's id. For example, if Wi-Fi is mapped to 101 and network 100 is lost,
                // the entry for 101 stays.
                networkTypeToNetworkIdMap.remove(networkType, Integer.valueOf(network.toString()));
                dispatchNetworkLost(networkType, inetAddress);
            }
        };

        // Stored before the request is made, so stopMonitoring can unregister it even if
        // requestNetwork throws below.
        if (networkType == NETWORK_TYPE_CELLULAR) {
            cellularNetworkCallback = networkCallback;
        } else if (networkType == NETWORK_TYPE_WIFI) {
            wifiNetworkCallback = networkCallback;
        }

        // 构造网络请求
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(networkType)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        // 注册网络回调
        try {
            // requestNetwork keeps the request active, with callbacks arriving, until the callback
            // is unregistered. A failure here is only logged, so that transport simply gets no
            // events.
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (Exception e) {
            LogHelper.debug("connectivityManager.requestNetwork exception: "
                    + Log.getStackTraceString(e), TAG);
        }
    }

    /**
     * 绑定网络套接字, 注意, socket必须是Linux的文件描述符整数值;
     *
     * @param networkType 网络类型
     * @param socket      Linux的文件描述符整数值
     * @throws Exception 异常
     */
    public void bindSocket(int networkType, int socket) throws Exception {
        // Network.bindSocket(FileDescriptor) exists only from API 23; older releases always get
        // the exception below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is null until an onAvailable for this type has found an IPv4 address, and again
            // after onLost removes the entry.
            Integer netId = networkTypeToNetworkIdMap.get(networkType);
            if (netId == null) {
                throw new RuntimeException("netId is null");
            }

            FileDescriptor fd = new FileDescriptor();
            try {
                // Writes the caller's integer into FileDescriptor's private "descriptor" field, so
                // a bare native socket number can be wrapped without opening anything.
                Field descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
                descriptorField.setAccessible(true);
                descriptorField.setInt(fd, socket);

                Network network = createNetworkInstance(netId);
                network.bindSocket(fd);
            } catch (Exception e) {
                // Rethrows unchanged, so a reflection failure and a bind failure both reach the
                // caller.
                throw e;
            }
        } else {
            throw new RuntimeException("bindSocket is not support before Android M (Android 6.0)");
        }
    }

    private Network createNetworkInstance(int netId)
            throws ClassNotFoundException, RuntimeException {
        Network network = null;
        Class<?> clazzNetwork = Class.forName("android.net.Network");
        StringBuilder sbReason = new StringBuilder();
        // Network.fromNetworkHandle is public only from API 28; older releases go straight to the
        // reflective constructors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            long netHandle = 0;
            if (netId != 0) {
                // The netId goes into the upper 32 bits and a fixed constant into the lower 32.
                // For example, netId 100 gives 100 << 32 = 429496729600, ORed with that constant;
                // netId 0 leaves the handle at 0.
                netHandle = ((long) netId << 32) | 0xcafed00dL;
            }

            try {
                network = Network.fromNetworkHandle(netHandle);
            } catch (Exception e) {
                GalaLogManager.e(e);

                sbReason.append('\n')
                        .append(GalaLogManager.getThrowableStackTrace(e))
                        .append('\n');
            }
        }

        // Fallback one is the hidden Network(int) constructor, tried only when the handle path was
        // skipped or failed.
        if (null == network) {
            try {
                Constructor ctorWithInt = clazzNetwork.getDeclaredConstructor(int.class);
                network = (Network) ctorWithInt.newInstance(netId);
            } catch (Exception e) {
                GalaLogManager.e(e);

                sbReason.append('\n')
                        .append(GalaLogManager.getThrowableStackTrace(e))
                        .append('\n');
            }
        }

        // Fallback two is the two-argument constructor, with false as the second value.
        if (null == network) {
            try {
                Constructor ctorWithIntAndBoolean = clazzNetwork.getDeclaredConstructor(int.class, boolean.class);
                network = (Network) ctorWithIntAndBoolean.newInstance(netId, false);
            } catch (Exception e) {
                GalaLogManager.e(e);

                sbReason.append('\n')
                        .append(GalaLogManager.getThrowableStackTrace(e))
                        .append('\n');
            }
        }

        if (null == network) {
            // The message carries the stack trace of every attempt that failed, each between blank
            // lines.
            throw new RuntimeException("Failed to create Network instance. " + sbReason);
        }

        return network;
    }

    private String getNetworkTypeName(int networkType) {
        // "unknown" cannot appear in practice, since registerNetworkCallback rejects other types
        // before calling this.
        String typeName = "unknown";
        switch (networkType) {
            case NETWORK_TYPE_WIFI:
                typeName = "wifi";
                break;

            case NETWORK_TYPE_CELLULAR:
                typeName = "cellular";
                break;

            default:
                break;
        }

        return typeName;
    }

    /**
     * 通知调用者某类型网络可用
     */
    private void dispatchNetworkAvailable(int networkType, String ipAddress) {
        // Reads the field once into a local, so a concurrent stopMonitoring that nulls it between
        // the check and the call cannot cause a NullPointerException.
        NetworkStateCallback callback = networkStateCallback;
        if (callback != null) {
            callback.onAvailable(networkType, ipAddress);
        }
    }

    /**
     * 通知调用者某类型网络已经丢失
     */
    private void dispatchNetworkLost(int networkType, String ipAddress) {
        NetworkStateCallback callback = networkStateCallback;
        if (callback != null) {
            callback.onLost(networkType, ipAddress);
        }
    }

    /**
     * onLost can carry a null IP when the lost network's link properties are no longer readable,
     * or when it had no IPv4 address.
     */
    public interface NetworkStateCallback {
        /**
         * 当指定类型的网络可用时会回调该函数，如果存在VPN连接，ipAddress为null
         */
        public void onAvailable(int networkType, String ipAddress);

        /**
         * 当指定类型的已经丢失时会回调该函数
         */
        public void onLost(int networkType, String ipAddress);
    }

    /**
     * 是否存在VPN连接
     *
     * @return boolean
     */
    private boolean isAnyVpnConnected(ConnectivityManager connectivityManager) {
        boolean isVpnConnected = false;

        // Every network is checked, not only the one that just became available, so any active VPN
        // suppresses the address lookup.
        Network[] networks = connectivityManager.getAllNetworks(); // 获取所有网络:
        for (Network network : networks) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // A network counts as a VPN when it has the VPN transport and lacks NOT_VPN; networks
            // with null capabilities are skipped.
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                isVpnConnected = true;
                break;
            }
        }

        return isVpnConnected;
    }

    /**
     * 判断网络类型是否合法
     *
     * @param networkType 网络类型
     */
    private boolean isNetworkTypeValid(int networkType) {
        // Used as a guard in registerNetworkCallback; bindSocket does not check its type argument,
        // and an unknown type just finds no map entry.
        return NETWORK_TYPE_WIFI == networkType || NETWORK_TYPE_CELLULAR == networkType;
    }
}
