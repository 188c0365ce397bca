/*
 * Static helpers that set up an activity's window around the status bar: either content runs under
 * a transparent bar, or the bar gets a solid color with content laid out below it, and the bar's
 * text is switched between dark and light. Each call reads the decor view's current system UI
 * flags and adds or removes only its own bits, so the helpers can be combined, though a later call
 * can undo an earlier call's layout bit. When content runs under the bar, setStatusHeight pads the
 * layout by the bar height read from the platform dimension resource.
 */
package com.syvotec.huoqing.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏控制：透明、颜色、文字颜色、状态栏高度占位
 */
public class StatusController {

    /**
     * 窗口样式
     */
    public enum WindowStyle {
        /**
         * 普通状态栏：状态栏显示，内容排在状态栏下方
         */
        normal_Status
    }

    // 透明状态栏，内容延伸到状态栏下面
    public static void translucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Clearing translucent status and enabling system bar backgrounds is what lets
        // setStatusBarColor paint the bar; with translucency left on, the system tint would stay.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets the layout extend under the bar and LAYOUT_STABLE keeps the
        // insets fixed while bars show or hide; OR-ing keeps every flag already set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // 状态栏文字颜色  dark: true 深色文字（浅色背景），false 白色文字
    public static void changeStatusTextColor(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so on older versions the text
        // color is left as it is and the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only the light-status-bar bit is removed; layout and fullscreen bits set by the
            // other helpers stay.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    // 纯色状态栏（颜色资源）
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Resolves the resource id to a color value first, then paints the bar through
        // changeStatusBGColor.
        changeStatusBGColor(activity, ContextCompat.getColor(activity, colorRes));
    }

    // 纯色状态栏（颜色值），内容回到状态栏下方
    public static void changeStatusBGColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Removing LAYOUT_FULLSCREEN undoes translucentStatusBar, so content is laid out below the
        // colored bar again; LAYOUT_STABLE, if set, stays.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(color);
    }

    /**
     * normal_Status is the only style, so every call shows the bar and keeps content below it.
     */
    public static void setFullScreen(Activity activity, WindowStyle style) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        switch (style) {
            case normal_Status:
                // 不隐藏状态栏，内容也不延伸到状态栏下
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Clears both the bit that hides the bar and the bit that draws content under it,
                // keeping all other visibility bits.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
                break;
        }
    }

    // 给界面的根布局加上状态栏高度的顶部内边距（透明状态栏时使用）
    public static void setStatusHeight(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root view given to setContentView; before
        // that call there is no child and nothing is padded.
        if (content != null && content.getChildCount() > 0) {
            setStatusHeight(activity, content.getChildAt(0), false);
        }
    }

    /**
     * 给指定 View 加上状态栏高度的顶部内边距
     * @param addHeight 为 true 且 View 是固定高度时，高度同时加上状态栏高度，保持原内容区域大小
     */
    public static void setStatusHeight(Activity activity, View view, boolean addHeight) {
        if (view == null) {
            return;
        }
        int statusHeight = getStatusHeight(activity);
        // The bar height is added to the existing top padding instead of replacing it, so each
        // call on the same view adds one more bar height.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height grows; MATCH_PARENT is -1 and WRAP_CONTENT is -2, so both fail
        // the check. Example: a 56 px toolbar under a 24 px bar becomes 80 px tall, with its
        // content area still 56 px.
        if (addHeight && lp != null && lp.height > 0) {
            lp.height += statusHeight;
            view.setLayoutParams(lp);
        }
    }

    private static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; if the identifier is not
        // found the result is 0, the height is taken as 0 and no padding is added.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
