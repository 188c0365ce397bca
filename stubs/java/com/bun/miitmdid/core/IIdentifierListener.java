// Stand-in for MSA's IIdentifierListener (miit_mdid): told, after InitSdk, whether the device gives ids and by which supplier.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
