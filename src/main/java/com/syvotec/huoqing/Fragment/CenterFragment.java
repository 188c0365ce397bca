/*
 * Shows the store access list in a vertical SwipeRecyclerView. initData starts the authenticated
 * request and then builds the adapter over the static datas list. When the response arrives it is
 * parsed with Gson, datas is replaced on the UI thread, and an empty message 0 makes mHandler hand
 * the new list to the adapter and redraw. Failed requests are ignored, leaving the list as it was.
 */
package com.syvotec.huoqing.Fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.adapter.CenterItemAdapter;
import com.syvotec.huoqing.bean.CenterBean;
import com.syvotec.huoqing.tools.StatusController;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CenterFragment extends BaseFragment {

    /**
     * Static, so the last loaded list is shared by every instance and outlives the fragment; a new
     * adapter starts with whatever it holds.
     */
    public static List<CenterBean.DataBean> datas = new ArrayList<>();
    private CenterItemAdapter centerItemAdapter;

    private SwipeRecyclerView centerRecyclerView;
    private LinearLayoutManager linearLayoutManager;


    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; a null list from the response skips the update and keeps
            // the old rows.
            if(msg.what == 0){
                if (datas != null) {
                    centerItemAdapter.setDatas(datas);
                    centerItemAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.centerfragment1;
    }

    @Override
    protected void initView() {
        centerRecyclerView = mRootView.findViewById(R.id.centerRecyclerView);
        // Pads the title group by the status bar height, using the activity the fragment is
        // attached to.
        StatusController.setStatusHeight(getActivity(), mRootView.findViewById(R.id.titleGroup), true);
    }

    @Override
    protected void initData() {
        getStoreAccessList();


        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        centerRecyclerView.setLayoutManager(linearLayoutManager);
        centerItemAdapter = new CenterItemAdapter(getActivity(),datas);
        centerRecyclerView.setAdapter(centerItemAdapter);

    }


    private void getStoreAccessList(){

        // The token is an empty string when none is saved; it is sent with the login key as the
        // two signed arguments.
        String token =  LocalStorageHelper.getStorage(getActivity()).getString("login_token","");
        String login_token_key = LoginHelper.GetLoginKey();

        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/StoreAccess/getStoreAccessList", new String[]{
                HttpAuthToken.getStringArg("token_key", login_token_key),
                HttpAuthToken.getStringArg("token", token),
        }, new RequestInterface() {

            //请求成功
            public void success(int statusCode, final InputStream inputStream) {

                JSONObject result_json = NetworkTools.streamToJson(inputStream);
                String result_text = result_json.toString();
                Log.i(getTag(), "获取应用中心成功"+result_text);

                Gson gson = new Gson();
                final CenterBean  centerBean= gson.fromJson(result_text,CenterBean.class);

                runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                 // datas now points at the parsed list rather than the one the
                                 // adapter was built with, which is why the handler passes it in
                                 // with setDatas.
                                 datas = centerBean.getData();
                                 mHandler.sendEmptyMessage(0);

                            }
                        });

            }

            //请求失败
            @Override
            public void failed(int statusCode) {


            }
        });
    }







}
