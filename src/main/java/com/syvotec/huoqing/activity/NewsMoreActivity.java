/*
 * Shows one system message in full, chosen by the "message_id" extra. On start it sends an
 * encrypted request with the stored token, the current token key and the message id. The reply is
 * parsed with Gson into MessageMoreBean, and the image, title, description and time are then
 * filled in on the UI thread. With no extras no request is made, and a failed request leaves the
 * page blank.
 */
package com.syvotec.huoqing.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.bean.MessageMoreBean;
import com.syvotec.huoqing.tools.StatusController;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 系统消息
 */

public class NewsMoreActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton NewsItemBack;
    private TextView title, desc, create_time;
    private ImageView file_path;

    private String messageid;

    @Override
    protected int initLayout() {
        return R.layout.news_more_activity;
    }

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        NewsItemBack = findViewById(R.id.commonBackBtn);
        file_path = findViewById(R.id.file_path);
        title = findViewById(R.id.title);
        desc = findViewById(R.id.desc);
        create_time = findViewById(R.id.create_time);
        OnClickIn();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is requested. If the bundle lacks "message_id", null is sent as
        // the id.
        if (bundle != null) {
            messageid = bundle.getString("message_id");
            getMessageDetail(messageid);
        }
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    private void OnClickIn() {
        NewsItemBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackBtn:
                finish();
                break;
            default:
                break;
        }
    }

    private void getMessageDetail(String messageid) {
        final SharedPreferences storage = LocalStorageHelper.getStorage(this);
        // A missing stored token is sent as an empty string rather than left out.
        String token = storage.getString("login_token", "");
        String tokenKey = LoginHelper.GetLoginKey();

        // The request URL is the base returned by getTokenUrl with the endpoint path appended.
        String messageDetailUrl = LocalStorageHelper.getTokenUrl() + "v1/Message/getMessageDetail";

        String[] args = new String[3];

        args[0] = HttpAuthToken.getStringArg("token_key", tokenKey);
        args[1] = HttpAuthToken.getStringArg("message_id", messageid);
        args[2] = HttpAuthToken.getStringArg("token", token);

        NetRequest.encryptionRequest(messageDetailUrl, args, new RequestInterface() {
            @Override
            public void success(int code, InputStream inputStream) {
                JSONObject jsonObject = NetworkTools.streamToJson(inputStream);
                // An unreadable reply stops here silently, the same as a failure.
                if (jsonObject == null) return;
                final String responseText = jsonObject.toString();
                Log.i(getCallingPackage(), "获取信息详细成功" + responseText);

                Gson gson = new Gson();
                final MessageMoreBean messageMoreBean = gson.fromJson(responseText, MessageMoreBean.class);
                // An error reply has no data: the page stays blank, as on a failure.
                if (messageMoreBean.getData() == null) return;

                // The callback may arrive off the main thread, so the view updates are posted to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Glide is tied to the application context, so the load is not bound to
                        // this activity's lifecycle.
                        Glide.with(getApplication())
                            .load(messageMoreBean.getData().getFile_path())
                            .into(file_path);
                        title.setText(messageMoreBean.getData().getTitle());
                        desc.setText(messageMoreBean.getData().getDesc());
                        create_time.setText(messageMoreBean.getData().getCreate_time());
                    }
                });
            }

            @Override
            public void failed(int code) {

            }
        });

    }
}
