/*
 * Renders conversation rows with an avatar, a name, the last message, a time and an unread-count
 * badge. Tapping a row opens ChatActivity with the other user's id and name, then sets that row's
 * badge to zero on screen. onCreateViewHolder replaces mContext with the RecyclerView's context,
 * so image loads and navigation use that context once the first row is created.
 */
package com.syvotec.huoqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvotec.huoqing.ChatUIGroup.activity.ChatActivity;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.SpecialWidget.NumPointView;
import com.syvotec.huoqing.bean.HomeMessageDetailBean;

import java.util.List;

public class HomeMessageDetailAdapter extends RecyclerView.Adapter<
        RecyclerView.ViewHolder> {
    private Context mContext;
    private List<HomeMessageDetailBean.DataBean> datas;

    /**
     * Swaps the reference only; the caller must notify the adapter.
     */
    public void setDatas(List<HomeMessageDetailBean.DataBean> datas) {
        this.datas = datas;
    }

    public HomeMessageDetailAdapter(Context context, List<HomeMessageDetailBean.DataBean> data) {
        super();
        this.mContext = context;
        this.datas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwrites the context passed to the constructor with the parent's context.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);
        return new NewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final NewHolder vh = ((NewHolder) holder);

        final HomeMessageDetailBean.DataBean dataBean = datas.get(position);
        System.out.println("数据量：" + datas.size());
        System.out.println("数据量：" + dataBean.getName());
        // Glide loads into the recycled ImageView, which replaces the image from any earlier
        // binding.
        Glide.with(mContext).load(dataBean.getImage()).into(vh.file_path);
        vh.title.setText(dataBean.getName());
        vh.desc.setText(dataBean.getMsg());
        vh.create_time.setText(dataBean.getCreate_time());
        // Set on every bind from no_read, so a recycled row never keeps another conversation's
        // badge count.
        vh.pointView.setNum(dataBean.getNo_read());

        vh.userlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("tempTest 显示数据："+dataBean.getMsg());
                System.out.println("tempTest 显示数据："+dataBean.getName());
                System.out.println("tempTest 显示数据："+dataBean.getCreate_time());
                // A new Bundle is made for each tap, so no extras carry over from an earlier tap.
                Bundle bundle = new Bundle();
                // The user id goes in as an int, so ChatActivity must read intent_user_id with
                // getInt.
                bundle.putInt("intent_user_id", dataBean.getUser_id());
                bundle.putString("intent_user_name", dataBean.getName());
                navigateToWithBundle(ChatActivity.class, bundle);


                // Only the badge view is set to 0; dataBean's no_read is left as it is, so binding
                // this position again shows the stored count.
                vh.pointView.setNum(0);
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

    public class NewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout userlin;
        private ImageView file_path;
        private TextView title;
        private TextView desc;
        private TextView create_time;
        private NumPointView pointView;

        public NewHolder(View view) {
            super(view);

            userlin = view.findViewById(R.id.userlin);

            // The badge is built from the row view and the isread id rather than from a view found
            // here.
            pointView = new NumPointView(view,R.id.isread);

            file_path = view.findViewById(R.id.file_path);
            title = view.findViewById(R.id.title);
            desc = view.findViewById(R.id.desc);
            create_time = view.findViewById(R.id.create_time);
            view.setTag(this);
        }
    }

    //路由跳转（携带参数）
    public void navigateToWithBundle(Class<?> cls, Bundle bundle) {
        // Starts the activity from mContext, which by now is the RecyclerView's context.
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
