/*
 * Builds Android dialogs from a layout, wires the buttons in that layout to one caller-supplied
 * click listener, and stretches the window to the full width of the default display. The three
 * factories differ only in gravity (centre, top or bottom), window style and whether a tap outside
 * dismisses the dialog. The caller gets the dialog unshown and must call show(). Because the
 * listener is shared, the caller tells the buttons apart by view id.
 */
package com.syvotec.huoqing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvotec.huoqing.R;

public class ButtonDialogUtils {


    /**
     * 居中弹框，宽度占满屏幕
     *
     * @param context
     * @param layout
     */
    public static Dialog getCentDialog(Context context, int layout, View.OnClickListener listener) {
        // Returns a centred dialog that a tap outside cannot close. The layout must contain
        // claneBtn and ischeckBtn, or the setOnClickListener calls below fail on a null view.
        Dialog dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, null);
        Button clane = view.findViewById(R.id.claneBtn);
        Button isGo = view.findViewById(R.id.ischeckBtn);
        clane.setOnClickListener(listener);
        isGo.setOnClickListener(listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // Reads the screen size in pixels; only size.x is used, as the window width.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Window window = dialog.getWindow();
        //设置居中
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();

        //宽是占屏幕的宽
        params.width = size.x;
        // Width is set after setContentView and written back through setAttributes. For example,
        // on a display 1080 px wide the window becomes 1080 px wide, while its height stays
        // whatever the window already had.
        window.setAttributes(params);

        return dialog;
    }


    /**
     * Returns a top-anchored, full-width dialog that a tap outside closes. It binds no buttons, so
     * the listener argument is never used here.
     */
    public static Dialog getTopDialog(Context context, int layout, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Window window = dialog.getWindow();

        window.setGravity(Gravity.TOP);

        WindowManager.LayoutParams params = window.getAttributes();

        //宽是占屏幕的宽
        params.width = size.x;
        window.setAttributes(params);

        return dialog;
    }

    /**
     * Uses the fixed share layout and BottomDialogStyle. The cancel button and both WeChat rows
     * report to the same listener.
     */
    public static Dialog getBottomWeChatDialog(Context context, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.buttomweichat_view_dialog, null);
        Button clane = view.findViewById(R.id.claneBtn);
        LinearLayout wecaht = view.findViewById(R.id.wecaht);
        LinearLayout wecharfriend = view.findViewById(R.id.wecharfriend);
        clane.setOnClickListener(listener);
        wecaht.setOnClickListener(listener);
        wecharfriend.setOnClickListener(listener);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Window window = dialog.getWindow();
        //设置在底部
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();

        //宽是占屏幕的宽
        params.width = size.x;
        window.setAttributes(params);

        return dialog;
    }
}
