/*
 * Debounces taps: a call within 800 ms of the last accepted call returns true and leaves that
 * timestamp unchanged.
 */
package com.syvotec.huoqing.Utils;

public class CommonUtils {
    private static long lastClickTime;
    //800ms 内的再次点击视为快速双击
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
