// Stand-in for RxKit's RxTool: keeps the application context the other Rx tools use.
package com.tamsiree.rxkit;

import android.content.Context;

public class RxTool {

    private static Context context;

    public static void init(Context context) {
        RxTool.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("RxTool.init(context) must be called first");
        }
        return context;
    }
}
