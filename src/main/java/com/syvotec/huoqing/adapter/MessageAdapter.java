/*
 * Renders home-page message categories: each row loads an image with Glide and shows name,
 * description, time and an unread count, and keeps the numeric type in a text view. Binding row 0
 * also pushes that row's unread count to MainActivity's message badge. A row click opens the
 * customer-service list for type 0 and HomeItemMoreActivity with the push id and name for any
 * other type. Two helpers start activities from the adapter's context, and a private check sends
 * the stored token to the server and sends the user back to the login page when the response code
 * is "2".
 */
package com.syvotec.huoqing.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.syvotec.huoqing.SpecialWidget.NumPointView;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.activity.CustomerServiceMsgListActivity;
import com.syvotec.huoqing.activity.HomeItemMoreActivity;
import com.syvotec.huoqing.bean.HomeMessageBean;
import com.syvotec.huoqing.tools.AppUtils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HomeMessageBean.DataBean> datas =null;
    private Context mContext;
    private Dialog buttonDialogUtils;

    public MessageAdapter(Context mContext,List<HomeMessageBean.DataBean> datas){
        this.mContext = mContext;
        this.datas = datas;
    }

    /**
     * Only replaces the list reference; call notifyDataSetChanged afterwards for the rows to
     * change.
     */
    public void setDatas(List<HomeMessageBean.DataBean> datas) {this.datas=datas;}

    //创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's and is used for inflating, Glide and
        // starting activities.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.message_item,parent,false);
        return new NewsAdapter(itemView);
    }

    //将数据和View绑定
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsAdapter vh = (NewsAdapter) holder;

        final HomeMessageBean.DataBean dataBean =datas.get(position);
        // Glide loads the image asynchronously into the row's ImageView; each item's file object
        // supplies the path.
        Glide.with(mContext).load(dataBean.getFile().getFile_path()).into(vh.file_path);
            // The global badge follows row 0 only, so it updates whenever that row is bound, for
            // example when it scrolls back into view, and MainActivity.Instance must already be
            // set.
            if(position == 0){
                MainActivity.Instance.msgPointV.setNum(dataBean.getNo_read());
                System.out.println("未读消息个数为："+dataBean.getNo_read());
            }
        vh.title.setText(dataBean.getName());
        vh.desc.setText(dataBean.getDesc());
        vh.create_time.setText(dataBean.getCreate_time());
        // The type is kept as text in the row so the click handler can read it back;
        // String.valueOf turns type 0 into "0".
        vh.msgTypeId.setText(String.valueOf(dataBean.getType()));
        vh.pointView.setNum(dataBean.getNo_read());

        vh.userlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //类型0为客服消息
                if(vh.msgTypeId.getText().toString().equals("0")) {
                    Intent intent = new Intent(mContext, CustomerServiceMsgListActivity.class);
                    mContext.startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext, HomeItemMoreActivity.class);
                    // HomeItemMoreActivity reads these extras; show_views is always sent as the
                    // fixed string "0.0".
                    intent.putExtra("article_id", dataBean.getApp_push_id());
                    intent.putExtra("article_title", dataBean.getName());
                    intent.putExtra("show_views", "0.0");
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (datas!=null && datas.size()>0) {return datas.size();}
        return 0;
    }

    /**
     * Holds the row's views; pointView is a NumPointView wrapped around the R.id.isread view and
     * shows the unread count.
     */
    public class NewsAdapter extends RecyclerView.ViewHolder{
        private RelativeLayout userlin;
        private ImageView file_path;
        private TextView title,desc,create_time,msgTypeId;
        private NumPointView pointView;
        public NewsAdapter(View itemView) {
            super(itemView);
            this.userlin = itemView.findViewById(R.id.userlin);
            this.pointView = new NumPointView(itemView,R.id.isread);
            this.file_path = itemView.findViewById(R.id.file_path);
            this.title = itemView.findViewById(R.id.title);
            this.desc = itemView.findViewById(R.id.desc);
            this.create_time = itemView.findViewById(R.id.create_time);
            this.msgTypeId = itemView.findViewById(R.id.msgTypeId);
            //Tag进一步设置标签，定一个tag就可以用NewsAdapter view1 = (NewsAdapter)itemView.getTag()直接取出对应的TextView
            itemView.setTag(this);
        }
    }

    /**
     * Starts the given activity from the adapter's context, with every entry of the bundle copied
     * into the intent's extras.
     */
    public void navigateToWithBundle(Class cls, Bundle bundle){
        Intent intent = new Intent(this.mContext,cls);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    /**
     * setFlags replaces any flags the intent had with exactly the value given.
     */
    public void navigateToWithFlag(Class cls,int flag){
        Intent intent = new Intent(this.mContext,cls);
        intent.setFlags(flag);
        mContext.startActivity(intent);
    }

    /**
     * One bundle instance per adapter, shared by whatever fills it.
     */
    Bundle bundle = new Bundle();

    /**
     * Posts the stored token and the login key to the article-category endpoint; only the response
     * code matters, and "2" means the login has expired.
     */
    private void isLogin(){
        SharedPreferences sp = LocalStorageHelper.getStorage(mContext);
        // A missing token is sent as an empty string.
        String token = sp.getString("login_token", "");
        //得到的每一个参数都采用 HttpAuthToken.getStringArg("key","value")包装
        String loginKey = LoginHelper.GetLoginKey();
        Log.i(String.valueOf(mContext),"dasdasdaas");
        // The URL is the token base URL plus this fixed path; both arguments are wrapped with
        // HttpAuthToken.getStringArg before sending.
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList",
            new String[]{HttpAuthToken.getStringArg("token_key",loginKey), HttpAuthToken.getStringArg("token",token)},
            new RequestInterface() {
                //失败我们就不关心啦
                @Override
                public void failed(int statusCode) {
                }
                @Override
                public void success(int statusCode, InputStream body) {
                    JSONObject responseJson = NetworkTools.streamToJson(body);
                    // An unreadable body is dropped with no further action.
                    if (responseJson == null) return;
                    String result = responseJson.toString();
                    Log.i(String.valueOf(mContext),"获取登录状态成功"+result);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Re-parses the JSON's string form; getString throws if "code" is
                                // absent, and the catch below only prints the trace.
                                JSONObject resultObject = new JSONObject(String.valueOf(responseJson));
                                String code= resultObject.getString("code");
                                //code为2时登录失效，退回登录页
                                if(code.equals("2")){
                                    // AppUtils.findActivity resolves the activity from the
                                    // context, and the result is cast to BaseActivity for the
                                    // logout call.
                                    MainActivity.logoutToLoginPage((BaseActivity) AppUtils.findActivity(mContext));
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
    }
}
