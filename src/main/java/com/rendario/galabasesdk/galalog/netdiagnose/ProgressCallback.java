package com.rendario.galabasesdk.galalog.netdiagnose;

/**
 * 网络诊断每一步的开始与结束
 */
public interface ProgressCallback {

    void onStepStart(String stepName);

    /**
     * @param result 0 成功，1 失败
     */
    void onStepEnd(String stepName, int result, String resultMessage);
}
