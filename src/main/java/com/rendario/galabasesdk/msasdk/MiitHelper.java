/*
 * Starts the MSA identifier SDK and turns its answer into a JSON string for an AppIdsUpdater.
 * getDeviceIds calls InitSdk with this object as the SDK listener. If one of four return codes
 * comes back, it reports {"isSupport":"false"} at once. Otherwise the result arrives through
 * OnSupport, which adds OAID, VAID and AAID when the device is supported.
 */
package com.rendario.galabasesdk.msasdk;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MiitHelper implements IIdentifierListener {
    public static final String DEVICE_OAID = "OAID";
    public static final String DEVICE_AAID = "AAID";
    public static final String DEVICE_VAID = "VAID";
    public static final String MSA_ISSUPPORT = "isSupport";

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater updater) {
        _listener = updater;
    }

    public void getDeviceIds(Context cxt) {

        int errCode = initSdk(cxt);
        // For any other code, only OnSupport can deliver a result.
        if (errCode == 1008612
                || errCode == 1008613
                || errCode == 1008611
                || errCode == 1008615) {

            // 这些返回值按不支持处理
            if (_listener != null) {
                JSONObject idsJson = new JSONObject();
                try {
                    idsJson.put(MSA_ISSUPPORT, String.valueOf(false));
                } catch (JSONException e) {
                    GalaLogManager.e(e);
                }

                // Sends a payload whose isSupport value is the string "false", not a JSON boolean.
                _listener.OnIdsAvailable(idsJson.toString());
            }
        }

        GalaLogManager.LogD("getMSADeviceIds return value: " + String.valueOf(errCode));
    }

    private int initSdk(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        JSONObject idsJson = new JSONObject();

        try {
            // isSupport is stored as text, e.g. "true", so readers must compare strings.
            idsJson.put(MSA_ISSUPPORT, String.valueOf(isSupport));

            // Without a supplier, only the support flag is reported, even when isSupport is true.
            if (supplier == null) {
                if (_listener != null) {
                    _listener.OnIdsAvailable(idsJson.toString());
                }
                return;
            }

            String oaid = "";
            String aaid = "";
            String vaid = "";

            // Unsupported devices get a JSON object with isSupport alone and no identifier keys.
            if (isSupport) {
                oaid = supplier.getOAID();
                vaid = supplier.getVAID();
                aaid = supplier.getAAID();

                idsJson.put(DEVICE_OAID, oaid);
                idsJson.put(DEVICE_VAID, vaid);
                idsJson.put(DEVICE_AAID, aaid);
            }

        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        // Also reached after a JSONException, so the listener can receive a partially filled
        // object.
        if (_listener != null) {
            _listener.OnIdsAvailable(idsJson.toString());
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvailable(String ids);
    }
}
