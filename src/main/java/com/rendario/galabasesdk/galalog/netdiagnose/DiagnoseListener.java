package com.rendario.galabasesdk.galalog.netdiagnose;

/**
 * 网络诊断的进度与结果
 */
public interface DiagnoseListener {

    /**
     * 每一步结束时的诊断文字
     */
    void onUpdate(String message);

    /**
     * 全部步骤结束后的完整诊断报告
     */
    void onFinish(String netDiagnoseInfo);
}
