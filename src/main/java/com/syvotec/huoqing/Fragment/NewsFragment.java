/*
 * Shows a paged message list with pull-to-refresh and load-more. getMessage posts page PageNum
 * with 15 rows per page and, on the UI thread, ends the refresh or load-more indicator. It then
 * either replaces or extends the static datas list and asks mHandler to push it into the adapter.
 * A refresh resets PageNum to 1; a load-more increments it first and steps it back when the page
 * comes back empty or the request fails. The empty-state view hasBody is toggled only by page-1
 * replies, and onStart reloads page 1 whenever the fragment starts after initData.
 */
package com.syvotec.huoqing.Fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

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
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.adapter.MessageAdapter;
import com.syvotec.huoqing.bean.HomeMessageBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 活晴消息列表
 */
public class NewsFragment extends BaseFragment{

    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout hasBody;
    private MessageAdapter messageAdapter;
    /**
     * 1-based page of the most recent request; load-more raises it before asking and lowers it
     * again when nothing comes back.
     */
    private int PageNum = 1;
    /**
     * Static, so the rows outlive this fragment and are shared by every instance; a refresh
     * replaces the reference with the reply's own list, and later load-mores append into that
     * list.
     */
    public static List<HomeMessageBean.DataBean> datas = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;


    @Override
    protected void initView() {
        recyclerView = mRootView.findViewById(R.id.UserinforecyclerView);
        smartRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        hasBody = mRootView.findViewById(R.id.hasBody);
    }

    @Override
    protected void initData() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(),datas);
        recyclerView.setAdapter(messageAdapter);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 获取最新的信息
                getNewMsg();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                PageNum++;
                getMessage(false);
            }
        });
        // The first load asks for page PageNum as a refresh, so the reply replaces datas rather
        // than appending.
        getMessage(true);
    }

    @Override
    protected int initLayout() {
        return R.layout.newsfragment;
    }

    /**
     * Message 0 hands the current datas reference to the adapter before notifying, which is needed
     * because a refresh points datas at a new list object the adapter would otherwise not see.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    messageAdapter.setDatas(datas);
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    private void getMessage(boolean iRefresh){
        System.out.println("页数："+ PageNum);
        String login_token = LocalStorageHelper.getStorage(getContext()).getString("login_token","");
        String token_key = LoginHelper.GetLoginKey();
        NetRequest.encryptionRequest(
                LocalStorageHelper.getTokenUrl()+"v1/message_api_type/getList",
                new String[]{
                        HttpAuthToken.getIntArg("page",PageNum), // 页数
                        HttpAuthToken.getStringArg("pageSize","15"),// 每页条数
                        HttpAuthToken.getStringArg("token_key",token_key), // 令牌
                        HttpAuthToken.getStringArg("token",login_token)
                }, new RequestInterface() {
                    @Override
                    public void success(int code, InputStream responseStream) {
                        JSONObject jsonObject = NetworkTools.streamToJson(responseStream);
                        Log.i(getTag(), "获取信息成功"+ jsonObject.toString());
                        // 返回数据
                        Gson gson = new Gson();
                        HomeMessageBean messageBean = gson.fromJson(jsonObject.toString(),HomeMessageBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 2 sends the user to the login page and returns before the
                                // indicator is finished or any rows change.
                                if (messageBean.getCode() == 2){
                                    MainActivity.logoutToLoginPage((BaseActivity)getActivity());
                                    return;
                                }
                                if (iRefresh){
                                    smartRefreshLayout.finishRefresh(true);
                                }else {
                                    smartRefreshLayout.finishLoadMore(true);
                                }
                                List<HomeMessageBean.DataBean> dataBeans = messageBean.getData();
                                if (dataBeans != null && dataBeans.size() > 0){
                                    // Only a page-1 reply toggles hasBody: rows hide the empty
                                    // view, no rows show it, and later pages leave it as it is.
                                    if (PageNum == 1){
                                        hasBody.setVisibility(View.GONE);
                                    }
                                    if (iRefresh){
                                        datas = dataBeans;
                                    }else {
                                        // Load-more appends the page after the rows already held,
                                        // e.g. 15 rows plus a 15-row page 2 become 30.
                                        datas.addAll(dataBeans);
                                    }
                                    mHandler.sendEmptyMessage(0);
                                }else {
                                    if (PageNum ==1 ){
                                        hasBody.setVisibility(View.VISIBLE);
                                    }
                                    if (iRefresh){
                                        // nothing left: the rows shown before go too
                                        datas.clear();
                                        mHandler.sendEmptyMessage(0);
                                        Log.i(getTag(), "没有数据了-------");
                                    }else {
                                        Log.i(getTag(), "没有数据了-------");
                                        // An empty load-more undoes the increment: from page 3 a
                                        // load-more asks for page 4, gets nothing, and PageNum
                                        // returns to 3, so the next load-more asks for page 4
                                        // again.
                                        PageNum--;
                                    }
                                }

                            }
                        });
                    }

                    // The indicator ends as on an answer; a failed load-more steps the page back.
                    @Override
                    public void failed(int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iRefresh){
                                    smartRefreshLayout.finishRefresh(false);
                                }else {
                                    smartRefreshLayout.finishLoadMore(false);
                                    PageNum--;
                                }
                            }
                        });
                    }
                });
    }

    // 获取最新消息
    public void getNewMsg(){
        // Resetting to 1 makes the reply count as page 1, so hasBody is updated and the rows are
        // replaced.
        PageNum = 1;
        getMessage(true);
    }


    // 从其他界面 返回主页面的时候 判断是否需要获取最新消息
    @Override
    public void onStart() {
        super.onStart();
        // 判断是否需要获取最新的消息
        if (messageAdapter!=null){
            getNewMsg();
        }
    }
}
