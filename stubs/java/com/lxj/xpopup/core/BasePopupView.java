// Stand-in for XPopup's BasePopupView: a popup laid over the activity's content with a shaded background; Back or (if allowed) a touch outside closes it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    /** Set by XPopup.Builder. */
    public boolean dismissOnTouchOutside = true;
    public boolean hasBlurBg = false;
    private boolean created = false;

    public BasePopupView(Context context) {
        super(context);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    /** Builds the popup's content; runs once, on the first show. */
    protected abstract void initPopupContent();

    public BasePopupView show() {
        if (getParent() == null) {
            if (!created) {
                created = true;
                initPopupContent();
            }
            // No real blur here: a blurred background is drawn as a deeper shade.
            setBackgroundColor(hasBlurBg ? 0xB3000000 : 0x80000000);
            ViewGroup content = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
            // The popup is added at once with no show animation, and dismiss removes it at once,
            // unlike XPopup, which animates popups in and out.
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            requestFocus();
        }
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
