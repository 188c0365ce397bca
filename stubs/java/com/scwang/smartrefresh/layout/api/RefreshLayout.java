// Stand-in for SmartRefreshLayout's RefreshLayout: what a refresh/load-more listener gets to end its indicator.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore(boolean success);
}
