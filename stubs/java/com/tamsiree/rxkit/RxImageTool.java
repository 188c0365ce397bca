// Stand-in for RxKit's RxImageTool: dp/px conversion by the screen density.
package com.tamsiree.rxkit;

import android.content.Context;
import android.content.res.Resources;

public class RxImageTool {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
