/*
 * Shows a yes/no prompt with a custom layout and reports the choice through a ChooseDialogEvent
 * callback. All wiring happens in the constructor, so the setters that follow only restyle views
 * that already exist. Each button press and the back key end in exactly one callback plus
 * dismissal.
 */
package com.syvotec.huoqing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syvotec.huoqing.R;

public class ChooseDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ChooseDialogEvent event;
    private Button submitBtn;
    private Button cancelBtn;
    private TextView contentView;
    private TextView titleView;
    private String contentStr;

    /**
     * The event must be non-null, because every button and back press calls it.
     */
    public ChooseDialog(@NonNull Context context, String content, ChooseDialogEvent event) {
        super(context);
        initView(context, content, event);

    }

    private void initView(Context context, String content, ChooseDialogEvent event) {
        // Android requires this call before setContentView; after it, the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        this.context = context;
        this.event = event;
        this.contentStr = content;
        setCanceledOnTouchOutside(false);
        submitBtn = findViewById(R.id.btn_right);
        cancelBtn = findViewById(R.id.btn_left);
        contentView = findViewById(R.id.tv_content);
        titleView = findViewById(R.id.tv_title);
        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        contentView.setText(content);
    }

    public void setSubmitTxt(String submitTxt) {
        this.submitBtn.setText(submitTxt);
    }


    public void setCancelTxt(String cancelTxt) {
        this.cancelBtn.setText(cancelTxt);
    }

    /**
     * An empty string hides the title row. A null value throws on length(), so callers must pass
     * "" instead of null.
     */
    public void setTitleTxt(String titleTxt) {
        if (titleTxt.length() < 1) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(titleTxt);
        }

    }

    /**
     * Keeps only the left button, so its press still reaches onCancel rather than onSubmit.
     */
    public void setSingleBtn(String cancelTxt) {
        this.setCancelTxt(cancelTxt);
        this.submitBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                event.onCancel();
                break;
            case R.id.btn_right:
                event.onSubmit();
                break;
            default:
                break;
        }
        // Runs after either callback and for any other id, so the handler cannot keep the dialog
        // open.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Lets Dialog cancel itself first; then the back key is reported as a cancel, as the left
        // button is.
        super.onBackPressed();
        event.onCancel();
    }

    public interface ChooseDialogEvent {
        void onSubmit();

        void onCancel();


    }
}
