/*
 * Shows a grid of child entries, each with a 65 by 65 icon and a name, and turns a tap into a
 * login-checked page open. A tap calls isLogin, which sends an encrypted request carrying the
 * stored login token and login key. On success the JSON reply is parsed and, on the UI thread, a
 * code of "2" sends the user to the login page, while any other code writes the entry's url and
 * name into the shared bundle field and starts WebActivity. The context must be an Activity,
 * because the reply is handled through its runOnUiThread.
 */
package com.syvotec.huoqing.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.bean.CenterBean;
import com.syvotec.huoqing.tools.AppUtils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class CenterNextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Bundle bundle = new Bundle();
    private Context mContext;
    private List<CenterBean.DataBean.NextBean> datas;
    private Dialog buttonDialogUtils;
    private String article_id;

    public CenterNextAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Keeps the reference only; CenterItemAdapter calls notifyDataSetChanged right after this.
     */
    public void setDatas(List<CenterBean.DataBean.NextBean> data) {
        this.datas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.centernext_item, parent, false);
        return new CenterNextAdapter1(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CenterNextAdapter1 viewHolder = ((CenterNextAdapter1) holder);
        final CenterBean.DataBean.NextBean nextBean = datas.get(position);

        // override(65, 65) makes Glide decode the image at 65 by 65 pixels whatever the source
        // size.
        Glide.with(mContext).load(nextBean.getFile_path()).override(65, 65).into(viewHolder.file_path);
        viewHolder.name.setText(nextBean.getName());

        // nextBean is captured per bind, so a recycled view always opens the item it currently
        // shows.
        viewHolder.touchid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLogin(nextBean.getUrl(),nextBean.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (datas != null && datas.size() > 0) {
            return datas.size();
        } else {
            return 0;
        }
    }

    public class CenterNextAdapter1 extends RecyclerView.ViewHolder {
        private ImageView file_path;
        private TextView name;
        private LinearLayout touchid;

        public CenterNextAdapter1(View view) {
            super(view);
            file_path = view.findViewById(R.id.file_path);
            name = view.findViewById(R.id.name);
            touchid = view.findViewById(R.id.touchid);
            view.setTag(this);
        }
    }


    //路由跳转（携带参数）
    public void navigateToWithBundle(Class<?> cls, Bundle bundle) {
        // putExtras copies the bundle's entries into the intent now, so later puts on the same
        // Bundle do not change this intent.
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    //路由跳转（指定跳转方式）
    public void navigateToWithFlag(Class<?> cls, int flag) {
        // setFlags replaces any flags on the intent rather than adding to them.
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(flag);
        mContext.startActivity(intent);
    }

    /**
     * 判断是否登陆
     */
    private void isLogin(final String url, final String name) {

        // Falls back to an empty string when no token is stored, and that empty value is still
        // sent.
        String token = LocalStorageHelper.getStorage(mContext).getString("login_token", "");

        String loginKey = LoginHelper.GetLoginKey();

        Log.i(String.valueOf(mContext),"dasdasdaas");
        // The reply from this endpoint, not the local token, decides whether the session is
        // treated as valid.
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList", new String[]{HttpAuthToken.getStringArg("token_key", loginKey), HttpAuthToken.getStringArg("token", token)}, new RequestInterface() {
            @Override
            public void success(int code, InputStream res) {
                // Parsed in the callback, then only its string form is passed into the Runnable,
                // where it is parsed again.
                final JSONObject result = NetworkTools.streamToJson(res);


                final String resultString = result.toString();

                Log.i(String.valueOf(mContext), "获取登录状态成功" + resultString);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // getString also turns a numeric code into text, so both {"code":2}
                            // and {"code":"2"} go to the login page, while {"code":"1"} opens the
                            // web page. A reply without a code key throws, and the catch below
                            // only prints the stack trace.
                            if (new JSONObject(resultString).getString("code").equals("2")) {
                                MainActivity.logoutToLoginPage((BaseActivity) AppUtils.findActivity(mContext));
                            } else {
                                // The bundle is a field shared by all taps; both keys are
                                // rewritten on every tap, so the values always belong to the
                                // tapped entry.
                                bundle.putString("url", url);
                                bundle.putString("WebViewName", name);
                                navigateToWithBundle(WebActivity.class, bundle);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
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
