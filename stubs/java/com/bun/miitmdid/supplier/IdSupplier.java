// Stand-in for MSA's IdSupplier (miit_mdid): hands out the device's ids until it is shut down.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
