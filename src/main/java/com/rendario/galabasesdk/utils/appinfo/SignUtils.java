/*
 * Builds a JSON fingerprint of the app's signing certificate by hashing its first signature with
 * MD5, SHA-1 and SHA-256.
 */
package com.rendario.galabasesdk.utils.appinfo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 应用签名信息
 */
public class SignUtils {

    /**
     * 返回本应用签名证书的摘要 JSON：{"md5","sha1","sha256"}（大写十六进制），读取失败返回 "unknown"
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureInfo(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // With no signatures the method returns the same "unknown" as on failure, so callers
            // can't tell the two cases apart.
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return "unknown";
            }
            // When the package lists several signatures, only the first is hashed.
            Signature signature = packageInfo.signatures[0];
            JSONObject json = new JSONObject();
            json.put("md5", digest("MD5", signature.toByteArray()));
            json.put("sha1", digest("SHA-1", signature.toByteArray()));
            json.put("sha256", digest("SHA-256", signature.toByteArray()));
            return json.toString();
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "unknown";
        }
    }

    private static String digest(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            // Two uppercase hex digits per byte, leading zero included; byte 0x0a becomes "0A".
            // MD5 therefore gives 32 characters, SHA-1 40 and SHA-256 64.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
