/*
 * Helpers that show a short toast from any thread, or queue a text message on a caller's Handler.
 */
package com.syvotec.huoqing.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

    // 发给界面的 Handler，由 Handler 在主线程里显示（msg.obj 为文字）
    public static void sendMsg(Handler handler, int what, String text) {
        // what and text go into a pooled Message that is queued on the handler's looper.
        handler.sendMessage(handler.obtainMessage(what, text));
    }

    // 普通提示；在子线程（如 JS 接口）调用时转到主线程显示
    public static void normalToast(final Context context, final String text) {
        // On the main thread the toast shows at once; on other threads a new main-looper Handler
        // posts it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
