/*
 * A staggered grid layout manager whose scrolling can be switched off. While it is disabled, both
 * canScroll checks return false, so the RecyclerView does not scroll by itself.
 */
package com.syvotec.huoqing.Utils;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 网格布局管理器，可关闭自身滚动（嵌在可滚动的父布局里时使用）
 */
public class TestView extends StaggeredGridLayoutManager {

    private boolean scrollEnabled = true;

    /**
     * @param spanCount   列数（纵向时）
     * @param orientation 0 横向，1 纵向
     */
    public TestView(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // When scrolling is enabled it still follows the orientation, so a vertical grid never
        // scrolls horizontally.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
