/*
 * Shows a vertical list of customer-service messages fetched from the server. initData calls
 * requestData, which reads the stored login token and the login key, sends an encrypted request
 * for page 1 of message type 1, and parses the JSON reply with Gson. On a refresh the parsed list
 * replaces datas and an empty message goes to mHandler. The handler then either shows the
 * empty-state view or hands the new list to the adapter and redraws. The adapter was built in
 * initView on the old list object, so it must be given datas again after each replacement.
 */
package com.syvotec.huoqing.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.adapter.HomeMessageDetailAdapter;
import com.syvotec.huoqing.bean.HomeMessageDetailBean;
import com.syvotec.huoqing.tools.StatusController;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 消息点进去显示的所有推送消息列表
 * */
public class CustomerServiceMsgListActivity extends  BaseActivity {
    /**
     * Page index sent with each request. It starts at 1 and nothing here changes it, so every
     * request asks for the first page of 15.
     */
    private int PageNum = 1;
    private RecyclerView listView;
    private LinearLayoutManager linearLayoutManager;// 线性结构管理器
    private HomeMessageDetailAdapter listAdapter;
    /**
     * Backing list for the adapter. A refresh replaces the reference rather than adding to it,
     * which is why the handler passes it to the adapter again before notifying.
     */
    private List<HomeMessageDetailBean.DataBean> datas = new ArrayList<>();
    /**
     * Used both as a public extra key and as the request parameter name; the request always sends
     * the value "1".
     */
    public static final String IntentKey_message_api_type_id = "message_api_type_id";
    /**
     * Empty-state view, shown instead of list content when a refresh returns no messages.
     */
    private TextView shadowView;
    private final int HandlerKey_update_data = 0x00;
    /**
     * Created with no Looper argument while the activity is constructed, so handleMessage runs on
     * the main thread, where views may be changed. The network callback only sends it a message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == HandlerKey_update_data) {// 更新数据

                // With an empty result only the placeholder is shown, and the adapter keeps
                // whatever rows it held before.
                if (datas.size() < 1) {
                    shadowView.setVisibility(View.VISIBLE);
                } else {
                    shadowView.setVisibility(View.GONE);
                    listAdapter.setDatas(datas);
                    listAdapter.notifyDataSetChanged();
                }

            }

        }

    };

    protected void initView() {
        StatusController.setStatusHeight(this);
        TextView commonTitleTV = findViewById(R.id.commonTitleTV);
        commonTitleTV.setText("客服列表");

        listView = findViewById(R.id.listView);
        linearLayoutManager = new LinearLayoutManager(this);// 创建线性结构管理器
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);// 竖向排列
        listView.setLayoutManager(linearLayoutManager);// 给列表对象设置布局管理器
        // The adapter starts on the initial empty list; rows appear only after the handler passes
        // the fetched list.
        listAdapter = new HomeMessageDetailAdapter(this, datas);
        listView.setAdapter(listAdapter);// 给列表绑定适配器

       shadowView = findViewById(R.id.shadowView);

        findViewById(R.id.commonBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    protected void initData() {
        requestData(true);
    }

    protected void initUp() {
        StatusController.translucentStatusBar(this);//设置状态栏颜色透明
    }

    // 请求数据
    private void requestData(final boolean isRefresh) {

        //1，从本地存储获取token
        String token = LocalStorageHelper.getStorage(CustomerServiceMsgListActivity.this).getString("login_token", "");

        //2，获取token
        String tokenKey = LoginHelper.GetLoginKey();

        // 3，发送加密请求
        String url = LocalStorageHelper.getTokenUrl() + "v1/message_api_type/getMessageListById";

        // The parameters are page, pageSize, token_key, token and message type id, each built by
        // HttpAuthToken as an int or string argument.
        NetRequest.encryptionRequest(url, new String[]{
                        HttpAuthToken.getIntArg("page", PageNum),
                        HttpAuthToken.getStringArg("pageSize", "15"),
                        HttpAuthToken.getStringArg("token_key", tokenKey),
                        HttpAuthToken.getStringArg("token", token),
                        HttpAuthToken.getStringArg(IntentKey_message_api_type_id, "1")},
                new RequestInterface() {
                    @Override
                    public void success(int code, InputStream is) {

                        JSONObject jsonObject = NetworkTools.streamToJson(is);
                        String json = jsonObject.toString();

                        Log.i("debug", "获取信息成功" + json);
                        HomeMessageDetailBean homeMessageDetailBean = new Gson().fromJson(json, HomeMessageDetailBean.class);

                        // Only a refresh replaces the list; initData always passes true.
                        if (isRefresh) {
                            datas = homeMessageDetailBean.getData();
                            mHandler.sendEmptyMessage(HandlerKey_update_data);
                        }

                    }

                    @Override
                    public void failed(int code) {

                    }
                });
    }

    @Override
    protected int initLayout() {
        // Reuses the news-list layout, which supplies listView, shadowView and the common title
        // bar.
        return R.layout.activity_news_list;
    }
}
