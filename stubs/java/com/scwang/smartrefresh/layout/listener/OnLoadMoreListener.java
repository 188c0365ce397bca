// Stand-in for SmartRefreshLayout's OnLoadMoreListener: called when the list, at its end, is pulled up far enough and let go.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
