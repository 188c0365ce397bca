// Stand-in for SmartRefreshLayout: wraps one scrolling child; pulling it down at its top refreshes, pulling it up at its end loads more, each until finished.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final int triggerDistance;
    private final int touchSlop;
    private final TextView header;
    private final TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = IDLE;
    private float downY;
    private float offset;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = makeIndicator(context);
        footer = makeIndicator(context);
    }

    private TextView makeIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF666666);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            // The success argument is ignored and the header closes at once, unlike
            // SmartRefreshLayout, which first shows a finished or failed text.
            reset();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == LOADING) {
            reset();
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (startsPull(ev) || state == PULL_DOWN || state == PULL_UP) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                offset = (ev.getY() - downY) / 2;
                offset = state == PULL_DOWN ? Math.max(0, offset) : Math.min(0, offset);
                boolean far = Math.abs(offset) >= triggerDistance;
                header.setText(far ? "释放立即刷新" : "下拉可以刷新");
                footer.setText(far ? "释放立即加载" : "上拉加载更多");
                // The content follows the finger directly, and release or reset snaps it into
                // place with no rebound animation, unlike SmartRefreshLayout.
                content.setTranslationY(offset);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                release();
            }
        }
        return true;
    }

    // True once a move goes past the touch slop toward an edge the child can't scroll beyond.
    private boolean startsPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (state != IDLE || ev.getActionMasked() != MotionEvent.ACTION_MOVE || content == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            state = PULL_DOWN;
            header.setVisibility(VISIBLE);
        } else if (dy < -touchSlop && loadMoreListener != null && !content.canScrollVertically(1)) {
            state = PULL_UP;
            footer.setVisibility(VISIBLE);
        }
        return state != IDLE;
    }

    private void release() {
        if (Math.abs(offset) < triggerDistance) {
            reset();
        } else if (state == PULL_DOWN) {
            state = REFRESHING;
            header.setText("正在刷新...");
            content.setTranslationY(triggerDistance);
            refreshListener.onRefresh(this);
        } else if (state == PULL_UP) {
            state = LOADING;
            footer.setText("正在加载...");
            content.setTranslationY(-triggerDistance);
            loadMoreListener.onLoadMore(this);
        }
    }

    private void reset() {
        state = IDLE;
        offset = 0;
        content.setTranslationY(0);
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }
}
