/*
 * Lists articles by title and a second line joining view count and category name. Tapping a row
 * opens HomeItemMoreActivity with the article id, the title and that same joined line as string
 * extras. The list is held by reference, and setDatas does not notify. Both navigation helpers
 * start activities from the context given to the constructor.
 */
package com.syvotec.huoqing.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvotec.huoqing.R;
import com.syvotec.huoqing.activity.HomeItemMoreActivity;
import com.syvotec.huoqing.bean.HomeViewBean;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Bundle bundle = new Bundle();
    private Context mContext;
    private List<HomeViewBean.DataBean> datas;
    private Dialog buttonDialogUtils;
    private String article_id;

    public HomeAdapter(Context context, List<HomeViewBean.DataBean> data) {
        super();
        this.mContext = context;
        this.datas = data;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter.
     */
    public void setDatas(List<HomeViewBean.DataBean> data) {
        this.datas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.home_item, parent, false);
        return new Homeinfo(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Homeinfo viewHolder = ((Homeinfo) holder);
        // Captured by the click listener below, so a recycled row opens the article it shows now,
        // not the one it was first bound to.
        final HomeViewBean.DataBean homeViewBean = datas.get(position);

        viewHolder.article_title.setText(homeViewBean.getArticle_title());

        // Plain concatenation with no separator: a view count of 120 and a category of "News" show
        // as "120News".
        viewHolder.show_views.setText(homeViewBean.getShow_views() + homeViewBean.getCategory_name());

        viewHolder.home_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is converted with String.valueOf, so the receiving activity must read
                // article_id as a string, not an int.
                bundle.putString("article_id", String.valueOf(homeViewBean.getArticle_id()));
                bundle.putString("article_title", homeViewBean.getArticle_title());
                // The same joined text as the row, so the next screen repeats exactly what was
                // shown. The bundle field is shared, but all three keys are rewritten on every
                // tap.
                bundle.putString("show_views", homeViewBean.getShow_views() + homeViewBean.getCategory_name());

                navigateToWithBundle(HomeItemMoreActivity.class,bundle);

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

    public class Homeinfo extends RecyclerView.ViewHolder {
        private LinearLayout home_item_btn;
        private TextView article_title;
        private TextView show_views;

        /**
         * Views are found once per inflated row and reused on every later bind.
         */
        public Homeinfo(View view) {
            super(view);
            home_item_btn = view.findViewById(R.id.home_item_btn);
            article_title = view.findViewById(R.id.article_title);
            show_views = view.findViewById(R.id.show_views);
            view.setTag(this);
        }
    }


    //路由跳转（携带参数）
    public void navigateToWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        // The bundle's entries are copied into the intent here, so reusing the bundle later does
        // not change this launch.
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

}
