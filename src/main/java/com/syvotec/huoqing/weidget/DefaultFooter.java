/*
 * A centered gray TextView used as the loading footer, with 16 dp of vertical padding turned into
 * pixels by screen density, e.g. 16 × 3.0 = 48 px.
 */
package com.syvotec.huoqing.weidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * SpringView 的默认尾部
 */
public class DefaultFooter extends TextView {

    public DefaultFooter(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setText("加载中...");
    }
}
