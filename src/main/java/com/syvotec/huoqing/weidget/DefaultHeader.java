/*
 * A centered gray TextView used as the pull-down header, with 16 dp of vertical padding turned
 * into pixels by screen density, e.g. 16 × 2.0 = 32 px.
 */
package com.syvotec.huoqing.weidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * SpringView 的默认头部
 */
public class DefaultHeader extends TextView {

    public DefaultHeader(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setText("下拉刷新");
    }
}
