/*
 * Starts the MDID SDK to obtain the device's OAID and passes this object as the SDK's listener.
 * When the init call returns one of five listed codes, it records in ApplicationUtils that OAID is
 * unsupported. The OAID arrives later through OnSupport, which reads it, shuts the supplier down
 * and forwards it to the AppIdsUpdater given at construction.
 */
package com.syvotec.huoqing.OaidTools;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.syvotec.huoqing.appopen.ApplicationUtils;

public class MiitHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void onOaid(boolean isSupport, String oaid);

        void onError(String str);
    }

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater listener) {
        _listener = listener;
    }

    public void getDeviceIds(Context cxt) {

        long timeStart = System.currentTimeMillis();
        // The return value only reports how init went; the OAID itself is delivered asynchronously
        // through OnSupport because this object is passed as the listener.
        int errCode = CallFromReflect(cxt);//反射调用


        long timeGap = System.currentTimeMillis() - timeStart;

        // SDK init error codes: OAID is not available on this device
        if (errCode == 1008612) {

            // Only these five codes clear the support flag; any other return value leaves the flag
            // as it was.
            ApplicationUtils.setIsSupportOaid(false);

        } else if (errCode == 1008613) {

            ApplicationUtils.setIsSupportOaid(false);

        } else if (errCode == 1008611) {

            ApplicationUtils.setIsSupportOaid(false);

        } else if (errCode == 1008614) {

            ApplicationUtils.setIsSupportOaid(false);

        } else if (errCode == 1008615) {

            ApplicationUtils.setIsSupportOaid(false);

        }


        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier there is nothing to read, so the listener is not called at all in this
        // case.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();

        // The supplier is shut down right after the single read, so any further use of it has to
        // come before this line.
        _supplier.shutDown();

        // A null listener is accepted by the constructor, in which case the OAID is read and
        // dropped.
        if (_listener != null) {

            _listener.onOaid(isSupport, oaid);
        }
    }
}
