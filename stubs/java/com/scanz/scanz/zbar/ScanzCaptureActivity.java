// Stand-in for the Scanz (zbar) camera scanner: with no camera here, the code is typed in; "确定" answers RESULT_OK with it in extra "extra_string", Back answers RESULT_CANCELED.
package com.scanz.scanz.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScanzCaptureActivity extends Activity {

    public static final String EXTRA_STRING = "extra_string";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextSize(18);
        final EditText input = new EditText(this);
        input.setHint("输入二维码内容");
        input.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = input.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    input.setError("请输入二维码内容");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_STRING, code));
                finish();
            }
        });
        root.addView(title);
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }
}
