/*
 * Binds basic-setting items to rows that show their names; tapping a row opens WebActivity with
 * the item's url and name as extras. The adapter keeps the caller's list reference instead of a
 * copy, so changes made by the caller show up after the caller sends a notify.
 */
package com.syvotec.huoqing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvotec.huoqing.R;
import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.bean.AsettingBean;

import java.util.List;

/**
 * 基础设置列表（ASettingActivity）。点一项在 WebActivity 打开它的网页
 */
public class AsettingAdapter extends RecyclerView.Adapter<AsettingAdapter.AsettingHolder> {
    /**
     * Used both to inflate rows and to start WebActivity.
     */
    private Context mContext;
    private List<AsettingBean.DataBean> datas;

    public AsettingAdapter(Context context, List<AsettingBean.DataBean> data) {
        super();
        this.mContext = context;
        this.datas = data;
    }

    /**
     * null 也可以，列表为空。不会自动刷新，调用方 notify
     */
    public void setDatas(List<AsettingBean.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public AsettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.asetting_item, parent, false);
        return new AsettingHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AsettingHolder holder, int position) {
        // datas can't be null here, because getItemCount returns 0 for a null list and then no row
        // is bound.
        final AsettingBean.DataBean dataBean = datas.get(position);
        holder.name.setText(dataBean.getName());
        // The listener is set again on every bind, so a recycled row opens the page of the item it
        // now shows.
        holder.itemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", dataBean.getUrl());
                intent.putExtra("WebViewName", dataBean.getName());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public class AsettingHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemBtn;
        private TextView name;

        public AsettingHolder(View view) {
            super(view);
            itemBtn = view.findViewById(R.id.itemBtn);
            name = view.findViewById(R.id.name);
        }
    }
}
