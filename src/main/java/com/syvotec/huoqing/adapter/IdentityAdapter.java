/*
 * Shows a RecyclerView list of identity records, each row giving a partly masked user name, a "密钥"
 * line built from the real-name field, a fixed launcher icon and a marker on the row that matches
 * the current login. onCreateViewHolder inflates each row into an IdentityAdapter1 holder, and
 * onBindViewHolder fills it and wires a row click that reaches the supplied listener only for rows
 * without the marker. setDatas only swaps the list reference, so the caller must notify the
 * adapter before the screen reflects it.
 */
package com.syvotec.huoqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.bean.IdentityBean;

import java.util.List;

public class IdentityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; a click then only prints its log line and nothing else happens.
     */
    private onItemClickListener onClickEvent;
    private List<IdentityBean.DataBean> datas =null;
    private Context mContext;

    public void setDatas(List<IdentityBean.DataBean> datas) {
        this.datas = datas;
    }

    public IdentityAdapter(Context mContext, List<IdentityBean.DataBean> datas, onItemClickListener onClickEvent) {
        this.mContext = mContext;
        this.datas = datas;
        this.onClickEvent = onClickEvent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the context passed to the constructor with the parent's context, which is what
        // the inflater uses.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.identity_item,parent,false);
        return new IdentityAdapter1(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IdentityAdapter1 vh = (IdentityAdapter1) holder;
        IdentityBean.DataBean dataBean =datas.get(position);
        // The listener captures the position from this bind, so a click reports the index the row
        // had when last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点了，"+(onClickEvent==null));
                //当前登录的身份不可再次选择
                if (onClickEvent != null&&vh.currentUserView.getVisibility()!=View.VISIBLE){
                    onClickEvent.onItemClick(vh,position);
                }
            }
        });
        //用户名第4到第7位替换为*
        char[] infoArr = dataBean.getUser_name().toCharArray();
        // Mask rule: keep chars 0-2, put '*' at 3-6, keep 7 onward. Example: "abcdefghijk" becomes
        // "abc****hijk"; a shorter name is masked as far as it goes ("10086" becomes "100**").
        char[] dstArr = new char[infoArr.length];
        // Math.min keeps names under three characters from overrunning: "ab" copies two chars and
        // the mask loop below runs zero times.
        System.arraycopy(infoArr, 0, dstArr, 0, Math.min(3, infoArr.length));
        for (int i = 3; i < Math.min(7, infoArr.length); i++) {
            dstArr[i] = '*';
        }
        // Skipped for names under seven characters; at exactly seven it copies zero characters.
        if (infoArr.length-7>=0) {
            System.arraycopy(infoArr, 7, dstArr, 7, infoArr.length-7);
        }
        vh.nickNameView.setText(String.valueOf(dstArr));
        vh.user_textView.setText("密钥："+dataBean.getReal_name());
        // The marker needs both matches: the real name equals the stored login key and the user
        // name equals the current phone; setting GONE otherwise stops a recycled row from keeping
        // an old marker.
        if(dataBean.getReal_name().equals(LoginHelper.GetLoginKey())&&MainActivity.currentUserPhone.equals(dataBean.getUser_name())){
            vh.currentUserView.setVisibility(View.VISIBLE);
        }else{
            vh.currentUserView.setVisibility(View.GONE);
        }
        vh.user_item_UrlView.setImageResource(R.mipmap.ic_launcher);
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        if (datas!=null && datas.size()>0) {return datas.size();}
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class IdentityAdapter1 extends RecyclerView.ViewHolder{
        private TextView user_textView;
        private ImageView user_item_UrlView, currentUserView;
        private TextView nickNameView;
        private RelativeLayout delete;
        public IdentityAdapter1(View itemView) {
            super(itemView);
            delete = itemView.findViewById(R.id.delete);;
            nickNameView = itemView.findViewById(R.id.nickName);
            user_textView = itemView.findViewById(R.id.user_text);
            user_item_UrlView = itemView.findViewById(R.id.user_item_Url);
            currentUserView = itemView.findViewById(R.id.currentPoint);
            // Storing the holder as the tag lets code holding only the row view get it back with
            // getTag().
            itemView.setTag(this);
        }
    }

    //点击事件
    public interface onItemClickListener {
        /**
         * Receives the row's holder and its bind-time position.
         */
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
