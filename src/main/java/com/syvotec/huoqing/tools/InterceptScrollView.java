/*
 * ScrollView that forwards every scroll offset change to an optional listener and gives up
 * interception for mostly horizontal drags, so nested horizontal pagers still receive them. The
 * position stored on ACTION_DOWN is the reference for each later move.
 */
package com.syvotec.huoqing.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView；横向拖动时不拦截，交给里面的 ViewPager / Banner
 */
public class InterceptScrollView extends ScrollView {

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedListener scrollChangedListener;
    private final int touchSlop;
    private float downX, downY;

    public InterceptScrollView(Context context) {
        this(context, null);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is the system's minimum movement, scaled to the display, before a touch
        // counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // 横向滑动为主时不拦截
                if (dx > touchSlop && dx > dy) {
                    // Example: with a slop of 8, a move of 20 px across and 5 px down is left to
                    // the child, while 5 across and 20 down goes on to the ScrollView's own check.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
