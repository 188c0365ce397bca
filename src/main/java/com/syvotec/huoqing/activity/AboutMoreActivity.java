/*
 * Shows a title and an HTML body that AboutActivity passes in through the ViewTextName and
 * Contenturl extras.
 */
package com.syvotec.huoqing.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvotec.huoqing.R;
import com.syvotec.huoqing.tools.StatusController;

public class AboutMoreActivity extends BaseActivity {//关于我们的界面（处于关于我们下面的界面）

    private ImageButton ViewBack;//返回按钮
    private TextView ViewText;//界面标题

    private String ViewTextName;//显示当前传进来界面的name
    private String Contenturl;//当前传进来的内容(HTML)
    private TextView content;

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        content=findViewById(R.id.content);//定义的内容
        ViewText = findViewById(R.id.ViewText);
        ViewBack = findViewById(R.id.ViewBack);
        ViewBack.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // initData runs after initView, so the text views already exist; with no extras the screen
        // keeps its layout defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Contenturl=bundle.getString("Contenturl");
            ViewTextName = bundle.getString("ViewTextName");
            ViewText.setText(ViewTextName);//将当前界面的name代入到TextView中
            // Contenturl holds HTML markup, not a link; Html.fromHtml turns it into styled text
            // for a plain TextView.
            content.setText(Html.fromHtml(Contenturl));

        }
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }


    //加载当前界面的Layout
    @Override
    protected int initLayout() {
        return R.layout.activity_about_more;
    }
}
