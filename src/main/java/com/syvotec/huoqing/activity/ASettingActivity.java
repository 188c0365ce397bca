/*
 * Shows the basic settings list in a vertical RecyclerView and, on open, checks whether the stored
 * login is still accepted. BaseActivity calls initView first, which builds the adapter over the
 * empty dataBeans list. It then calls initData, which fires two independent encrypted requests
 * carrying the stored token and token key. The settings reply is parsed with Gson and swapped into
 * the adapter on the UI thread. The login reply sends the user to the login page when the server
 * answers code "2". The two replies can arrive in either order.
 */
package com.syvotec.huoqing.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.adapter.AsettingAdapter;
import com.syvotec.huoqing.bean.AsettingBean;
import com.syvotec.huoqing.tools.StatusController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ASettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton asbackBtn;//返回按钮
    private RecyclerView RecyclerView;//Recyclerview
    private LinearLayoutManager linearLayoutManager;
    private Bundle bundle=new Bundle();
    private List<AsettingBean.DataBean>dataBeans=new ArrayList<>();
    private AsettingAdapter asettingAdapter;
    private Dialog buttonDialogUtils;
    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        asbackBtn = findViewById(R.id.asbackBtn);
        RecyclerView = findViewById(R.id.RecyclerView);

        linearLayoutManager = new LinearLayoutManager(this);//创建线性布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置线性布局管理器的方向
        RecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with the empty list; rows appear only once getBasicSettingList
        // delivers data.
        asettingAdapter=new AsettingAdapter(this,dataBeans);
        RecyclerView.setAdapter(asettingAdapter);
    }

    @Override
    protected void initData() {
        // Both requests start without waiting for each other, so the list may fill before or after
        // a logout redirect.
        isLogin();
        getBasicSettingList();
        onClickId();
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    private void onClickId() {
        asbackBtn.setOnClickListener(this);
    }

    //加载当前界面的Layout
    @Override
    protected int initLayout() {
        return R.layout.asettingactivity;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.asbackBtn) {
            finish();
        }
    }

    /*获取基础设置列表*/
    private void getBasicSettingList() {
        SharedPreferences sp = LocalStorageHelper.getStorage(this);
        // An empty string is sent as the token when none was saved.
        String token = sp.getString("login_token", "");
        String TokenKey = LoginHelper.GetLoginKey();
        String basicSettingListUrl = LocalStorageHelper.getTokenUrl() + "v1/getBasicSettingList";
        NetRequest.encryptionRequest(basicSettingListUrl, new String[]{
                HttpAuthToken.getStringArg("token_key", TokenKey),
                HttpAuthToken.getStringArg("token", token)
        }, new RequestInterface() {
            @Override
            public void success(int code, InputStream inputStream) {
                JSONObject jsonObject = NetworkTools.streamToJson(inputStream);
                final String responseText = jsonObject.toString();
                Log.i(getCallingPackage(), "获取getBasicSettingList-----" + responseText);
                Gson gson=new Gson();

                // Gson maps the whole reply onto AsettingBean; getData later supplies the rows.
                final AsettingBean asettingBean = gson.fromJson(responseText, AsettingBean.class);//通过Gson转化为对象

                // Adapter changes are posted to the UI thread, since Android views may only be
                // touched from the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is replaced by the reply's list and the adapter receives the
                        // same reference, so both point at the new data before the refresh.
                        dataBeans = asettingBean.getData();
                        asettingAdapter.setDatas(dataBeans);
                        asettingAdapter.notifyDataSetChanged();
                    }
                });
            }
            @Override
            public void failed(int code) {
            }
        });
    }

    /*判断是否登录*/
    private void isLogin() {
        SharedPreferences sp = LocalStorageHelper.getStorage(this);
        String token = sp.getString("login_token", "");
        String TokenKey = LoginHelper.GetLoginKey();//获取token_key
        Log.i(getCallingPackage(), "dasdasdaas");
        // This endpoint is called here only for the code it returns; the rest of the reply is not
        // used.
        String url = LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList";
        NetRequest.encryptionRequest(url, new String[]{
                HttpAuthToken.getStringArg("token_key", TokenKey),
                HttpAuthToken.getStringArg("token", token),

        }, new RequestInterface() {
            @Override
            public void success(int code, InputStream inputStream) {
                JSONObject jsonObject = NetworkTools.streamToJson(inputStream);
                final String responseText = jsonObject.toString();
                Log.i(getCallingPackage(), "获取登录状态成功" + responseText);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply is read again from its string form, and only the code
                            // field matters. Code "2" logs the user out to the login page. Any
                            // other code, or a reply without a code, keeps the user on this
                            // screen.
                            JSONObject resultObject = new JSONObject(String.valueOf(jsonObject));
                            String code = resultObject.getString("code");

                            if (code.equals("2")) {
                                //重定向
                                MainActivity.logoutToLoginPage(ASettingActivity.this);
                            }

                        } catch (Exception e) {
                        }
                    }
                });

            }

            @Override
            public void failed(int code) {

            }
        });
    }
}
