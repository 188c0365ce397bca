// Stand-in for XPopup's CenterPopupView: a popup whose layout (getImplLayoutId) sits in the middle of the screen; onCreate runs once it is inflated.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends BasePopupView {

    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
    }

    /** The layout shown in the middle. */
    protected abstract int getImplLayoutId();

    /** Runs once after the layout is inflated: subclasses find their views and set listeners here. */
    protected void onCreate() {
    }

    @Override
    protected void initPopupContent() {
        centerPopupContainer = new FrameLayout(getContext());
        // Clickable, so touches on the popup itself don't count as touches outside.
        centerPopupContainer.setClickable(true);
        View impl = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), centerPopupContainer, false);
        // The layout keeps its own width, at most 80% of the screen.
        ViewGroup.LayoutParams lp = impl.getLayoutParams();
        int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.width > maxWidth) {
            lp.width = maxWidth;
        }
        centerPopupContainer.addView(impl, lp);
        addView(centerPopupContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        onCreate();
    }
}
