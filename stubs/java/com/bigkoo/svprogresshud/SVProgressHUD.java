// Stand-in for SVProgressHUD (com.bigkoo.svprogresshud): a status box laid over the activity's content; success, error and info boxes close by themselves.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

    /** Black: the screen behind is dimmed and takes no touches while the box shows. */
    public enum SVProgressHUDMaskType {
        Black
    }

    private static final long RESULT_DURATION = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout overlay;
    private ProgressBar progressBar;
    private TextView iconView;
    private TextView statusView;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissImmediately();
        }
    };

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showWithStatus(String status) {
        showWithStatus(status, SVProgressHUDMaskType.Black);
    }

    /**
     * maskType is ignored: the overlay is always dimmed and catches touches. Bigkoo's
     * SVProgressHUD varies the overlay by mask type (None, Clear, Black, Gradient and Cancel
     * variants).
     */
    public void showWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, null);
    }

    public void showSuccessWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, "✓");
    }

    public void showErrorWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, "✕");
    }

    public void showInfoWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, "i");
    }

    public void dismiss() {
        // The box is removed at once here, while the library's dismiss plays an out animation
        // first and only dismissImmediately skips it.
        dismissImmediately();
    }

    public void dismissImmediately() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(dismissRunnable);
                if (overlay != null && overlay.getParent() != null) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
            }
        });
    }

    // icon null: a spinning box that stays until dismissed; otherwise a result box that closes after RESULT_DURATION
    private void show(final String status, final String icon) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (overlay == null) {
                    build();
                }
                if (overlay.getParent() == null) {
                    ViewGroup content = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
                    content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                overlay.bringToFront();
                progressBar.setVisibility(icon == null ? View.VISIBLE : View.GONE);
                iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
                iconView.setText(icon);
                statusView.setText(status);
                handler.removeCallbacks(dismissRunnable);
                if (icon != null) {
                    handler.postDelayed(dismissRunnable, RESULT_DURATION);
                }
            }
        });
    }

    private void build() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x66000000);
        overlay.setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xDD000000);
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);

        progressBar = new ProgressBar(context);
        iconView = new TextView(context);
        iconView.setTextColor(Color.WHITE);
        iconView.setTextSize(28);
        iconView.setGravity(Gravity.CENTER);
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(15);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(0, pad / 2, 0, 0);
        box.addView(progressBar);
        box.addView(iconView);
        box.addView(statusView);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // Callers also report from request threads; views are only touched on the main thread.
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
