/*
 * Reads the Google advertising ID once per sdkInit by binding to the Play services advertising ID
 * service and calling it through a raw Binder transaction. The ID is cached in a static volatile
 * string. The bind happens on the caller's thread, and the transaction runs on a new thread
 * started from onServiceConnected, which then unbinds. getGAID returns an empty string until that
 * thread stores a value, and it stays empty if the bind fails or the call throws.
 */
package com.rendario.galabasesdk.google;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithInit;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * Google 模块。Google 登录SDK不在本构建中；这里只读取广告标识(GAID)：
 * 初始化时直接绑定 Google Play 服务的广告标识服务读一次并缓存，没有 Google Play 服务时 GAID 为空串。
 */
public class GalaGoogleManager implements IGalaSDKManagerWithInit {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_ADVERTISING_ID = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR_ADVERTISING_ID = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static volatile String gaid = "";

    /**
     * 初始化后读到的 GAID，未读到时为空串
     */
    public static String getGAID() {
        return gaid;
    }

    @Override
    public void sdkInit(Activity activity) {
        // The application context is used for both bind and unbind, so the binding outlives this
        // activity and is released with the same context.
        final Context context = activity.getApplicationContext();
        Intent intent = new Intent(ACTION_ADVERTISING_ID);
        intent.setPackage(GMS_PACKAGE);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                final ServiceConnection self = this;
                // 跨进程调用不放在主线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken(DESCRIPTOR_ADVERTISING_ID);
                            // getId
                            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                            reply.readException();
                            String id = reply.readString();
                            gaid = id == null ? "" : id;
                            GalaLogManager.LogD("GAID: " + gaid);
                        } catch (Exception e) {
                            GalaLogManager.e(e);
                        } finally {
                            data.recycle();
                            reply.recycle();
                            // Unbinding here means the ID is read once per bind. Both parcels go
                            // back to the pool whether or not the call succeeded.
                            context.unbindService(self);
                        }
                    }
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // false means no matching service could be bound, so onServiceConnected never runs and
            // the GAID stays empty.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                GalaLogManager.LogE("没有 Google Play 服务，GAID 为空");
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }
}
