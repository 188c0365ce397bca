/*
 * Shows the privacy-consent dialog, whose body text has a tappable, coloured privacy-policy link.
 * The text is built from three literal pieces, and the link's span range comes from the lengths of
 * those same literals. The buttons and back key go to a PermissionConfirmationDialogEvent and
 * close the dialog. A tap on the link fires onPrivateClick and leaves the dialog open.
 */
package com.syvotec.huoqing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syvotec.huoqing.R;

public class PermissionConfirmationDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private PermissionConfirmationDialogEvent event;
    private Button submitBtn;
    private Button cancleBtn;
    private TextView contentView;

    public PermissionConfirmationDialog(@NonNull Context context, PermissionConfirmationDialogEvent event) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_confirmation);
        this.context = context;
        this.event = event;
        // Runs after setContentView, since findViewById in initView needs the inflated layout.
        initView();
    }

    private void initView() {
        // A tap outside does nothing, so the user must answer with a button or the back key.
        setCanceledOnTouchOutside(false);
        submitBtn = findViewById(R.id.dialogSubmit);
        cancleBtn = findViewById(R.id.dialogCancle);
        contentView = findViewById(R.id.contentTV);
        submitBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);


        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("请你务必审填阅读、充分理解“用户协议”和“隐私政策”各项条款。你可以阅读").append("《隐私政策》").append("了解详情。如你同意，请点击“同意”开始接受我们的服务。");
        //单独给某一部分文字添加点击事件
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                event.onPrivateClick();
            }
        };
        // The span offsets are recomputed from copies of the literals above. The begin literal
        // must stay identical to the first append, and end must equal it plus 《隐私政策》, or the link
        // shifts onto the wrong characters. Here end minus begin is 6, the length of 《隐私政策》.
        int begin = "请你务必审填阅读、充分理解“用户协议”和“隐私政策”各项条款。你可以阅读".length();
        int end = "请你务必审填阅读、充分理解“用户协议”和“隐私政策”各项条款。你可以阅读《隐私政策》".length();
        // Exclusive-exclusive bounds keep the span from growing if text is later inserted at
        // either edge.
        sb.setSpan(cs, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6699"));  //需要变色的颜色
        sb.setSpan(colorSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A fully transparent highlight stops the link from flashing a background box when tapped.
        contentView.setHighlightColor(Color.parseColor("#00000000"));
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpan.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(sb);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialogCancle:
                event.onCancel();
                break;
            case R.id.dialogSubmit:
                event.onSubmit();
                break;
            default:
                break;
        }
        // The dialog closes after either button, but a tap on the link goes to onPrivateClick and
        // never reaches this handler.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // The back key cancels the dialog and is reported as onCancel, the same as the cancel
        // button.
        super.onBackPressed();
        event.onCancel();
    }

    public interface PermissionConfirmationDialogEvent {
        void onCancel();

        void onSubmit();

        void onPrivateClick();

    }


}
