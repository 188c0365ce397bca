/*
 * Detail screen with no data of its own: it sets a white status bar with adjusted status text
 * colour, makes the bar translucent and shows the detailed_activity layout.
 */
package com.syvotec.huoqing.activity;

import com.syvotec.huoqing.R;
import com.syvotec.huoqing.tools.StatusController;

public class DetailedActivity extends BaseActivity{

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);//设置状态栏颜色透明
    }

    @Override
    protected int initLayout() {
        return R.layout.detailed_activity;
    }
}
