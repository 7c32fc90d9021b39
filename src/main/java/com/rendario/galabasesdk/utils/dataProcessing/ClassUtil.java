/*
 * Probes whether an optional class is visible to the SDK's own class loader, and reports any load
 * failure as false.
 */
package com.rendario.galabasesdk.utils.dataProcessing;

public class ClassUtil {

    /**
     * 运行时能否加载该类（可选模块可以不打进包里）。只加载不初始化。
     */
    public static boolean checkIfExistsClass(String className) {
        try {
            Class.forName(className, false, ClassUtil.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
