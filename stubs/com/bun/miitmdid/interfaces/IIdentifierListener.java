package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK (移动安全联盟 miit_mdid 1.0.2x) callback, which is not available from a
 * public repository. Only the member the SDK calls is declared.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
