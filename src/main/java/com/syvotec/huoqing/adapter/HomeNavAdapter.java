/*
 * Shows home navigation entries, each with a 65 by 65 icon and a name, and turns a tap into a
 * login-checked page open. A tap calls isLogin, which sends an encrypted request carrying the
 * stored login token and login key. On the UI thread, a reply code of "2" sends the user to the
 * login page. Any other code opens WebActivity only when the entry's path starts with "http";
 * other paths do nothing. A failed request only logs its code. The context must be an Activity,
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
import com.syvotec.huoqing.ChatUIGroup.util.LogUtil;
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
import com.syvotec.huoqing.bean.HomeBean;
import com.syvotec.huoqing.tools.AppUtils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class HomeNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Bundle bundle = new Bundle();
    private Context mContext;
    private List<HomeBean.DataBean.NavBean> datas;
    private Dialog buttonDialogUtils;
    private String article_id;

    public HomeNavAdapter(Context context, List<HomeBean.DataBean.NavBean> data) {
        super();
        this.mContext = context;
        this.datas = data;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter.
     */
    public void setDatas(List<HomeBean.DataBean.NavBean> data) {
        this.datas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.homenav_item, parent, false);
        return new HomeNav(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final HomeNav viewHolder = ((HomeNav) holder);
        final HomeBean.DataBean.NavBean navBean = datas.get(position);

        // override(65, 65) makes Glide decode the icon at 65 by 65 pixels whatever the source
        // size.
        Glide.with(mContext).load(navBean.getFile_path()).override(65,65).into(viewHolder.file_path);
        viewHolder.name.setText(navBean.getName());

        // navBean is captured per bind, so a recycled row opens the entry it shows now.
        viewHolder.touchid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isLogin(navBean.getPath(),navBean.getName());

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (datas != null && datas.size() > 0) {
            return datas.size();
        } else {
            return 0;
        }
    }

    public class HomeNav extends RecyclerView.ViewHolder {
        private ImageView file_path;
        private TextView name;
        private LinearLayout touchid;

        /**
         * Views are found once per inflated row; the tag lets code holding the row view get back
         * to this holder.
         */
        public HomeNav(View view) {
            super(view);
            file_path = view.findViewById(R.id.file_path);
            name = view.findViewById(R.id.name);
            touchid = view.findViewById(R.id.touchid);
            view.setTag(this);
        }
    }

    //路由跳转（携带参数）
    public void navigateToWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        // putExtras copies the bundle's entries now, so later changes to the shared bundle do not
        // affect this intent.
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    //路由跳转（指定跳转方式）
    public void navigateToWithFlag(Class<?> cls, int flag) {
        Intent intent = new Intent(mContext, cls);
        // setFlags replaces the intent's flags rather than adding to them.
        intent.setFlags(flag);
        mContext.startActivity(intent);
    }

    /**
     * 判断是否登陆
     */
    private void isLogin(final String path, final String name) {

        // Falls back to an empty string when no token is stored, and that value is still sent.
        String token = LocalStorageHelper.getStorage(mContext).getString("login_token", "");

        String loginKey = LoginHelper.GetLoginKey();

        Log.i(String.valueOf(mContext),"dasdasdaas");
        // The reply from this endpoint decides whether the tap goes to the login page or to the
        // web page.
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList", new String[]{HttpAuthToken.getStringArg("token_key", loginKey), HttpAuthToken.getStringArg("token", token)}, new RequestInterface() {
            @Override
            public void success(int code, InputStream res) {
                // Parsed in the callback, and only its string form is passed into the Runnable,
                // where it is parsed again.
                final JSONObject result = NetworkTools.streamToJson(res);


                final String resultString = result.toString();

                Log.i(String.valueOf(mContext), "获取登录状态成功" + resultString);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // getString turns a numeric code into text as well, so {"code":2} and
                            // {"code":"2"} both log the user out. A reply with no code key throws
                            // into the catch below.
                            if (new JSONObject(resultString).getString("code").equals("2")) {
                                MainActivity.logoutToLoginPage((BaseActivity) AppUtils.findActivity(mContext));
                            } else {
                                if (path.startsWith("http")) {
                                    // The bundle field is shared across taps; both keys are
                                    // rewritten here, so they always belong to the tapped entry.
                                    bundle.putString("url", path);
                                    bundle.putString("WebViewName", name);
                                    navigateToWithBundle(WebActivity.class, bundle);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void failed(int code) {
                // Only the failure code is logged; the user sees no change.
                LogUtil.d("请求错误："+code);
            }
        });
    }
}
