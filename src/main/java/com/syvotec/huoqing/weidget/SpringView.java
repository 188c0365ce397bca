/*
 * Moves the whole container with scrollTo so that the header above it and the footer below it
 * slide into view when a drag goes past the content's scroll limit. onInterceptTouchEvent takes
 * over a move only when the content cannot scroll any further in that direction; onTouchEvent then
 * follows the finger at half speed, and release either springs back or holds the bar open and
 * calls the listener. While busy, touches pass straight through until onFinishFreshAndLoad clears
 * the flag and animates the scroll back to zero.
 */
package com.syvotec.huoqing.weidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新 / 上拉加载 容器，包住一个可滚动的子View（布局里的第一个子View）。
 * 子View滚到顶后继续下拉超过头部高度（至少60dp）触发 onRefresh，滚到底后继续上拉触发 onLoadmore；
 * 头部/尾部一直显示到 onFinishFreshAndLoad 被调用。
 */
public class SpringView extends FrameLayout {

    /**
     * FOLLOW: 头部、尾部跟随内容一起移动（整个容器滚动）。
     */
    public enum Type {FOLLOW}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private Type type = Type.FOLLOW;
    private OnFreshListener listener;
    private View contentView, header, footer;
    /**
     * touchSlop is the system distance a move must cover before it counts as a drag; minPull is 60
     * dp in pixels, the smallest pull that can trigger.
     */
    private final int touchSlop, minPull;
    /**
     * The y where the current gesture started, moved to the point where a drag is recognised so
     * that offsets count from there.
     */
    private float downY;
    /** 1 下拉, -1 上拉 */
    private int dragDir;
    /**
     * dragging marks a gesture this view has claimed; busy holds from a triggered refresh or load
     * until onFinishFreshAndLoad.
     */
    private boolean dragging, busy;
    private ValueAnimator animator;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minPull = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child in the layout; header and footer are added later, so
        // they come after it.
        contentView = getChildAt(0);
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(View view) {
        // The old bar is removed first, so only one header is ever a child.
        removeView(header);
        header = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooter(View view) {
        removeView(footer);
        footer = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 刷新或加载结束：收起头部/尾部。
     */
    public void onFinishFreshAndLoad() {
        busy = false;
        // If a drag is still marked as in progress, the scroll is left alone and that drag's
        // release decides where it settles.
        if (!dragging) {
            springTo(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 头部放在内容上方、尾部放在内容下方，平时在可见区域之外
        if (header != null) {
            // The header spans y from minus its height to 0, so it shows only while scrollY is
            // negative; e.g. a 120 px header is fully shown at scrollY -120.
            header.layout(0, -header.getMeasuredHeight(), getWidth(), 0);
        }
        if (footer != null) {
            // The footer sits just below the bottom edge and shows only while scrollY is positive.
            footer.layout(0, getHeight(), getWidth(), getHeight() + footer.getMeasuredHeight());
        }
    }

    private boolean checkDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // canScrollVertically(-1) being false means the content is at its top, so a downward move
        // beyond touchSlop starts a refresh drag there; without a header or footer that direction
        // never starts a drag.
        if (dy > touchSlop && header != null && !contentView.canScrollVertically(-1)) {
            dragDir = 1;
        } else if (dy < -touchSlop && footer != null && !contentView.canScrollVertically(1)) {
            dragDir = -1;
        } else {
            return false;
        }
        dragging = true;
        // Resetting downY to the point where the drag was recognised keeps the slop distance from
        // making the bar jump into view.
        downY = ev.getY();
        if (animator != null) {
            // Stops a running spring so the finger takes over from the current offset.
            animator.cancel();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, or when inflation gave no content, touches go straight to the children.
        if (busy || contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the content: the child
                // receives a cancel and later moves arrive in onTouchEvent.
                return dragging || checkDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy || contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDrag(ev)) {
                    // 阻尼：手指移动距离的一半
                    int offset = (int) ((ev.getY() - downY) / 2);
                    // Clamping keeps a drag in one direction: moving back past the start point
                    // stops at 0 instead of showing the other bar.
                    offset = dragDir > 0 ? Math.max(offset, 0) : Math.min(offset, 0);
                    // scrollY takes the opposite sign of the offset: pulling down 100 px gives
                    // offset 50 and scrollY -50, which moves the content down and shows the
                    // header.
                    scrollTo(0, -offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
        }
        // Returning true, including for ACTION_DOWN, keeps the later move and up events of the
        // gesture coming here.
        return true;
    }

    private void release() {
        int offset = -getScrollY();
        View bar = offset > 0 ? header : footer;
        // A refresh or load starts when the pull reaches the larger of the bar's height and
        // minPull. Example: at density 3 a 48 px header needs an offset of 180 px, which is 360 px
        // of finger travel at half speed; anything less springs back.
        if (offset != 0 && Math.abs(offset) >= Math.max(bar.getHeight(), minPull)) {
            busy = true;
            // Springs to exactly the bar's height so the bar stays fully shown while busy; the
            // listener is called after the animation has started.
            springTo(offset > 0 ? -bar.getHeight() : bar.getHeight());
            if (listener != null) {
                if (offset > 0) {
                    listener.onRefresh();
                } else {
                    listener.onLoadmore();
                }
            }
        } else {
            springTo(0);
        }
    }

    private void springTo(int y) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates scrollY from where it is now to the target over 200 ms; the earlier animator is
        // cancelled first so two animators never both drive scrollY.
        animator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
