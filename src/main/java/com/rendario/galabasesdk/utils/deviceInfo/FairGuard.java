/*
 * Reflective wrapper around an external check class whose class name and two method names are kept
 * as encrypted Base64 strings and decrypted at init time. init must run first: it decrypts the
 * names, loads the class into sdkClass and invokes the init method with a String argument.
 * isEmulator and getSEResult then invoke the no-argument check method and read its int result. All
 * state is held in static fields shared by every caller. Before a successful init, the check
 * methods fall back to false or RESULT_NOT_CALLED.
 */
package com.rendario.galabasesdk.utils.deviceInfo;

import android.util.Base64;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通过反射调用FairGuard取证SDK的封装
 */
public class FairGuard {
    /**
     * Set after the class loads but before its init method runs, so a second init returns 2 even
     * if the first initSDK call reported failure.
     */
    private static boolean isInitialized = false;
    private static String sdkCheckMethodName = "";

    private static final String sdkCheckMethodNameEmpty = "";

    private static String sdkClassName = "";

    private static final String sdkClassNameEmpty = "";

    private static String sdkInitMethodName = "";

    private static final String sdkInitMethodNameEmpty = "";

    /**
     * Null until init loads it; each reflective call checks it first.
     */
    private static Class<?> sdkClass;
    private static final String version = "14.7";
    /**
     * getSEResult codes: -2 when the reflective call throws, -1 when the class is not loaded or
     * the method returned null.
     */
    public static final int RESULT_EXCEPTION = -2;
    public static final int RESULT_NOT_CALLED = -1;


    /**
     * Throws on bad Base64, a failed key derivation or a padding error; init catches it.
     */
    public static String decrypt(String data) throws Exception {
        // 由口令派生出48字节：前32字节为AES密钥，后16字节为IV，再以AES/CBC解密Base64数据
        byte[] encrypted = Base64.decode(data, 0);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("");
        byte[] salt = {};
        // 1000 iterations and a 384-bit length give exactly the 48 bytes split below.
        byte[] derived = keyFactory.generateSecret(new PBEKeySpec("".toCharArray(), salt, 1000, 384))
                .getEncoded();
        byte[] keyBytes = Arrays.copyOfRange(derived, 0, 32);
        byte[] ivBytes = Arrays.copyOfRange(derived, 32, 48);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
        byte[] decrypted = cipher.doFinal(encrypted);
        // The plaintext is read as UTF-16LE, two bytes per character.
        return new String(decrypted, "UTF-16LE");
    }

    /**
     * 取证SDK初始化，重复调用时直接返回2
     *
     * @return 初始化结果
     */
    public static int init() {
        if (isInitialized) {
            return 2;
        }

        //取证SDK初始化加载
        try {
            // Any failure here, including Class.forName not finding the class, skips setting
            // isInitialized and returns -1, leaving a later init free to retry.
            sdkClassName = decrypt(sdkClassNameEmpty);
            sdkInitMethodName = decrypt(sdkInitMethodNameEmpty);
            sdkCheckMethodName = decrypt(sdkCheckMethodNameEmpty);

            sdkClass = Class.forName(sdkClassName);

            isInitialized = true;
            //初始化
            return initSDK("");
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        return -1;
    }

    private static int initSDK(String inputData) {
        //取证SDK初始化
        try {
            //发送初始化请求
            if (sdkClass != null) {
                // Looks up a static method taking one String and invokes it with a null receiver.
                // A non-Integer result fails the cast and lands in the catch, giving 0, as do a
                // missing class or a null result.
                Object result = sdkClass.getMethod(sdkInitMethodName, String.class).invoke(null,
                        inputData);
                if (result != null) {
                    return (int) result;
                }
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return 0;
    }


    /**
     * 安全取证
     *
     * @return true：模拟器，false：真机
     */
    public static boolean isEmulator() {
        //取证SDK获取安全信息
        try {
            //获取安全信息
            if (sdkClass != null) {
                Object result = sdkClass.getMethod(sdkCheckMethodName).invoke(null);
                if (result != null) {
                    // Any positive code counts as an emulator; zero, a negative code, a missing
                    // class or any exception give false.
                    return (int) result > 0;
                }
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return false;
    }

    public static int getSEResult() {
        try {
            //获取安全信息
            if (sdkClass != null) {
                // Same call as isEmulator, but the raw code is returned so callers can tell a real
                // result from RESULT_NOT_CALLED and RESULT_EXCEPTION.
                Object result = sdkClass.getMethod(sdkCheckMethodName).invoke(null);
                if (result != null) {
                    return (int) result;
                }
            }
            return RESULT_NOT_CALLED;

        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return RESULT_EXCEPTION;
    }
}
