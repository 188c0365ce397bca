/*
 * Renders a vertical list of groups, each showing its name above a nested grid of that group's
 * child entries. Each bind builds a fresh non-scrolling layout manager and a fresh
 * CenterNextAdapter fed with the group's getNext() list, so a recycled row never keeps the grid of
 * its previous position. The list given to the constructor or setDatas is held by reference.
 */
package com.syvotec.huoqing.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.syvotec.huoqing.R;
import com.syvotec.huoqing.Utils.TestView;
import com.syvotec.huoqing.bean.CenterBean;

import java.util.List;

public class CenterItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Bundle bundle = new Bundle();
    private Context mContext;
    private List<CenterBean.DataBean> dataBeans;
    private List<CenterBean.DataBean.NextBean> nextBeans;
    private CenterNextAdapter centerNextAdapter;
    private String url;

    public CenterItemAdapter(Context context, List<CenterBean.DataBean> data) {
        super();
        this.mContext = context;
        this.dataBeans = data;
    }

    /**
     * Only swaps the reference and does not notify, so the caller must refresh the adapter
     * afterwards.
     */
    public void setDatas(List<CenterBean.DataBean> data) {
        this.dataBeans = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.center_item, parent, false);
        return new CenterAdapter(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CenterAdapter viewHolder = ((CenterAdapter) holder);
        // getItemCount returns 0 for a null list, so this direct index is only reached with a
        // non-null list.
        CenterBean.DataBean firstBean = dataBeans.get(position);
        int temp = getItemViewType(position);

        viewHolder.name.setText(firstBean.getName());

        // Requested with 4 columns in vertical orientation; for example, ten children fill rows of
        // 4, 4 and 2.
        TestView layoutManager = new TestView(4, StaggeredGridLayoutManager.VERTICAL);
        //控制是否关闭滚动
        layoutManager.setScrollEnabled(false);
        viewHolder.SwipeRecyclerView.setLayoutManager(layoutManager);

        // A new child adapter on every bind; the field keeps only the most recent one, so it does
        // not stand for any particular row.
        centerNextAdapter = new CenterNextAdapter(mContext);
        viewHolder.SwipeRecyclerView.setAdapter(centerNextAdapter);
        centerNextAdapter.setDatas(firstBean.getNext());
        centerNextAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (dataBeans != null && dataBeans.size() > 0) {
            return dataBeans.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every type still inflates the same center_item layout.
        return dataBeans.get(position).getType();
    }

    public class CenterAdapter extends RecyclerView.ViewHolder {
        private TextView name;
        private RecyclerView SwipeRecyclerView;

        /**
         * Child views are looked up once per inflated row; the tag lets code holding the row view
         * get back to this holder.
         */
        public CenterAdapter(View view) {
            super(view);
            name = view.findViewById(R.id.allname);
            SwipeRecyclerView = view.findViewById(R.id.SwipeRecyclerView);
            view.setTag(this);
        }
    }
}
