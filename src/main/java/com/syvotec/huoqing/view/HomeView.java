/*
 * Shows one category's article list in a RecyclerView and keeps it in step with the
 * pull-to-refresh container around it. The category id travels in the fragment arguments from
 * newInstance to initView, and initData binds the adapter to the shared datas list and loads page
 * 1. EventBus strings carrying the category id ask for a reload or for the next page,
 * getArticleList sends a signed request, and its answer is applied on the UI thread before a
 * finish event lets the container collapse its header or footer.
 */
package com.syvotec.huoqing.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvotec.huoqing.Fragment.BaseFragment;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.adapter.HomeAdapter;
import com.syvotec.huoqing.bean.HomeViewBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页一个分类下的文章列表（HomeFragment 的一页）。
 * 下拉/上拉由 HomeFragment 的 SpringView 通过 EventBus 通知："RefreshHome"+分类id 重新加载第一页，
 * "LoadmorehHome"+分类id 加载下一页；完成后发出 "HomeViewRefreshFinish" / "HomeViewLoadMoreFinish"。
 */
public class HomeView extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the category id and initView reads it back.
     */
    private static final String Key_category_id = "category_id";

    private String categoryId;
    private RecyclerView recyclerView;
    private HomeAdapter homeAdapter;
    /**
     * 页数从1开始；上拉前加一，那一页为空或请求失败时退回。
     */
    private int PageNum = 1;
    private List<HomeViewBean.DataBean> datas = new ArrayList<>();

    public static HomeView newInstance(String categoryId) {
        HomeView homeView = new HomeView();
        Bundle bundle = new Bundle();
        bundle.putString(Key_category_id, categoryId);
        homeView.setArguments(bundle);
        return homeView;
    }

    @Override
    protected int initLayout() {
        return R.layout.home_view;
    }

    @Override
    protected void initView() {
        // getArguments() is null unless arguments were set, so this fragment has to be created
        // through newInstance.
        categoryId = getArguments().getString(Key_category_id);
        recyclerView = mRootView.findViewById(R.id.homeViewRecyclerView);
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeAdapter = new HomeAdapter(getActivity(), datas);
        recyclerView.setAdapter(homeAdapter);
        // Reset here so that a newly created view always loads from page 1 again.
        PageNum = 1;
        getArticleList(true);
    }

    @Override
    public void onEvent(Object event) {
        // Other event types are ignored. The category id suffix makes each page react only to its
        // own events, e.g. category "5" listens for "RefreshHome5" and "LoadmorehHome5".
        if (!(event instanceof String)) {
            return;
        }
        if (event.equals("RefreshHome" + categoryId)) {
            PageNum = 1;
            getArticleList(true);
        } else if (event.equals("LoadmorehHome" + categoryId)) {
            // Example: with page 2 shown, load more asks for page 3; if page 3 comes back empty,
            // PageNum returns to 2 and the next pull asks for page 3 again.
            PageNum++;
            getArticleList(false);
        }
    }

    /**
     * isRefresh 为 true 时替换列表，否则追加到列表后面。
     */
    private void getArticleList(final boolean isRefresh) {
        // When no token is stored, an empty string is sent in its place.
        String token = LocalStorageHelper.getStorage(getContext()).getString("login_token", "");
        String login_token_key = LoginHelper.GetLoginKey();

        // The page size is fixed at 15 items and sent as a string, while the page number is sent
        // as an int.
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleList", new String[]{
                HttpAuthToken.getStringArg("category_id", categoryId),
                HttpAuthToken.getIntArg("page", PageNum),
                HttpAuthToken.getStringArg("pageSize", "15"),
                HttpAuthToken.getStringArg("token_key", login_token_key),
                HttpAuthToken.getStringArg("token", token),
        }, new RequestInterface() {
            @Override
            public void success(int statusCode, InputStream inputStream) {
                JSONObject result_json = NetworkTools.streamToJson(inputStream);
                Log.i(getTag(), "获取文章列表成功-----" + result_json.toString());
                // The JSON is parsed into the bean before switching threads; only the change to
                // the list and the adapter runs on the UI thread.
                final HomeViewBean homeViewBean = new Gson().fromJson(result_json.toString(), HomeViewBean.class);
                Activity activity = getActivity();
                // A detached fragment has no activity, and then the answer is dropped without
                // updating the list or posting a finish event.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<HomeViewBean.DataBean> list = homeViewBean.getData();
                        if (isRefresh) {
                            // A refresh clears the list even when the new page is empty, so a
                            // category with no articles shows an empty list.
                            datas.clear();
                        }
                        if (list != null && list.size() > 0) {
                            datas.addAll(list);
                        } else if (!isRefresh) {
                            // 没有更多了，下次上拉仍请求这一页
                            PageNum--;
                        }
                        // The adapter is handed the same list instance each time, then told that
                        // the whole data set changed.
                        homeAdapter.setDatas(datas);
                        homeAdapter.notifyDataSetChanged();
                        postFinish(isRefresh);
                    }
                });
            }

            @Override
            public void failed(int statusCode) {
                // A failed refresh keeps the items already shown and leaves PageNum at 1; only a
                // failed load more steps back.
                if (!isRefresh) {
                    PageNum--;
                }
                postFinish(isRefresh);
            }
        });
    }

    private void postFinish(boolean isRefresh) {
        // The finish events carry no category id, so the container collapses whichever bar it
        // opened.
        EventBus.getDefault().post(isRefresh ? "HomeViewRefreshFinish" : "HomeViewLoadMoreFinish");
    }
}
