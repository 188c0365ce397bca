/*
 * Centered XPopup dialog that inflates R.layout.custom_popup through getImplLayoutId and, once
 * created, wires popupCloseBtn to dismiss it.
 */
package com.syvotec.huoqing.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.syvotec.huoqing.R;

/**
 * 登录页“收不到验证码”的帮助弹窗（XPopup asCustom 显示），点“我知道了”关闭
 */
public class CustomPopup extends CenterPopupView {

    public CustomPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Done in onCreate after super.onCreate, because the layout's views exist only once the
        // popup has inflated its content.
        findViewById(R.id.popupCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
