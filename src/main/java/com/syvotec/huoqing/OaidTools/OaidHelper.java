/*
 * Gets the device's OAID through MiitHelper and records in ApplicationUtils whether it is
 * supported. When a non-empty id arrives, it goes to every registered OaidListener. The singleton
 * holds the listener list under its own lock. A listener must be added before getDeviceIds
 * answers, or it misses that id.
 */
package com.syvotec.huoqing.OaidTools;

import android.content.Context;
import android.util.Log;

import com.syvotec.huoqing.appopen.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * OAID 获取入口：通过 MiitHelper 调用移动安全联盟 SDK，结果记入 ApplicationUtils 并通知监听者
 */
public class OaidHelper {

    public interface OaidListener {
        void onOaid(String oaid);
    }

    private static OaidHelper instance;

    private final List<OaidListener> listeners = new ArrayList<>();

    public static synchronized OaidHelper getInstance() {
        if (instance == null) {
            instance = new OaidHelper();
        }
        return instance;
    }

    public synchronized void addOaidListener(OaidListener listener) {
        // A duplicate listener is ignored, so each listener hears each id once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // 登录成功后调用：用应用的 Context 取一次设备标识
    public void attachBaseContext(Context context) {
        // Passes on the application context, not the one it was given.
        getDeviceIds(context.getApplicationContext());
    }

    public void getDeviceIds(Context context) {
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void onOaid(boolean isSupport, String oaid) {
                // An unsupported, null or empty id only marks OAID as unsupported; listeners are
                // not called.
                if (!isSupport || oaid == null || oaid.isEmpty()) {
                    ApplicationUtils.setIsSupportOaid(false);
                    return;
                }
                ApplicationUtils.setIsSupportOaid(true, oaid);
                List<OaidListener> copy;
                synchronized (OaidHelper.this) {
                    // The list is copied under the lock and notified outside it, so a listener
                    // that calls addOaidListener doesn't change the list while it is being
                    // iterated.
                    copy = new ArrayList<>(listeners);
                }
                for (OaidListener listener : copy) {
                    listener.onOaid(oaid);
                }
            }

            @Override
            public void onError(String str) {
                Log.e("OaidHelper", "获取 OAID 失败：" + str);
                // On error, OAID is marked unsupported and listeners are not called.
                ApplicationUtils.setIsSupportOaid(false);
            }
        }).getDeviceIds(context);
    }
}
