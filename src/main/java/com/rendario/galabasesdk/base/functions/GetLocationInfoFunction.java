/*
 * Reports the device location to the game as an event after asking for coarse location permission.
 * call only starts the permission request and returns an empty string; the listener either fails
 * with code 1 or runs locate. locate sends the newest cached fix from any enabled provider at
 * once, otherwise requests one fresh fix and reports it when it arrives, or fails with code 2.
 * dispatchLocation and dispatchFail build the two result shapes and both send them under the same
 * event name.
 */
package com.rendario.galabasesdk.base.functions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.permission.GalaPermissionListener;
import com.rendario.galabasesdk.permission.GalaPermissionManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import java.util.List;

/**
 * 获取定位信息：申请粗略定位权限后取最新的缓存位置，没有时请求一次定位。
 * 结果以 on_base_call_back_sdk_get_location_info 发送：
 * 成功 {"code":0,"latitude","longitude","accuracy","time"}；
 * 失败 {"code":1,"message"} 未获得权限，{"code":2,"message"} 定位不可用。
 */
public class GetLocationInfoFunction implements GalaSdkIFunction {
    /**
     * Success and both failure codes are sent under this single event name, so the game tells them
     * apart by code.
     */
    private static final String EVENT = "on_base_call_back_sdk_get_location_info";

    @Override
    public Object call(String data, Activity activity) {
        // The outcome arrives only through the listener; the string returned below carries no
        // result.
        GalaPermissionManager.getInstance().requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new GalaPermissionListener() {
            @Override
            public void onResult(int result) {
                if (result == GalaPermissionManager.PERMISSION_GRANTED) {
                    // The application context is used from here on, so the location work does not
                    // keep a reference to the activity.
                    locate(activity.getApplicationContext());
                } else {
                    dispatchFail(1, "permission denied");
                }
            }
        });
        return "";
    }

    /**
     * Picks the newest last known location among enabled providers; only when none exists does it
     * ask one provider for a single new fix.
     */
    private void locate(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed; the returned list is modified below.
            List<String> providers = locationManager.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // Newest by timestamp wins, e.g. fixes at times 1000 and 2000 give the one at
                    // 2000.
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // 只有粗略定位权限时部分系统不允许读GPS
                    GalaLogManager.e(e);
                }
            }
            // A cached fix is reported immediately, however old, and no new request is made.
            if (best != null) {
                dispatchLocation(best);
                return;
            }
            // passive 不会主动定位，只在其余可用的提供者中请求一次
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            // When passive was the only enabled provider, nothing can deliver a fresh fix, so code
            // 2 is sent.
            if (providers.isEmpty()) {
                dispatchFail(2, "location disabled");
                return;
            }
            // The network provider is preferred when enabled; otherwise the first remaining
            // provider is used.
            String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : providers.get(0);
            // The callback runs on the main looper; only onLocationChanged reports, so the game
            // receives nothing until a fix arrives.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    dispatchLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the request, is reported as code 2
            // with its message text.
            GalaLogManager.e(e);
            dispatchFail(2, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Builds the success payload with code 0, coordinates, accuracy in metres and the fix time,
     * then sends it.
     */
    private void dispatchLocation(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        GalaBaseSdkInteractionHelper.dispatchEventToGame(EVENT, json.toString());
    }

    /**
     * Builds a failure payload; code 1 is used for denied permission and code 2 for location being
     * unavailable.
     */
    private void dispatchFail(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        GalaBaseSdkInteractionHelper.dispatchEventToGame(EVENT, json.toString());
    }
}
