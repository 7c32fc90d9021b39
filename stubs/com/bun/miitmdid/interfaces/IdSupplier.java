package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK (miit_mdid 1.0.2x) identifier supplier. Only the members the SDK calls.
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
