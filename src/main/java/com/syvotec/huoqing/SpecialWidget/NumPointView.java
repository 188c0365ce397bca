/*
 * Drives a count badge, showing the RelativeLayout with its text when the count is positive and
 * hiding it otherwise. It keeps the last count so addNum can adjust it relatively.
 */
package com.syvotec.huoqing.SpecialWidget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotec.huoqing.R;

public class NumPointView {

    private RelativeLayout viewGroup;
    private TextView pointTxt;
    private int num;

    /**
     * infoViewId is the id of a RelativeLayout inside view, and it must contain R.id.isreadText.
     */
    public NumPointView(View view, int infoViewId) {

        viewGroup = view.findViewById(infoViewId);
        pointTxt = viewGroup.findViewById(R.id.isreadText);

    }

    public void setNum(int number) {

        if(number<1){

            viewGroup.setVisibility(View.GONE);
        }else{

            viewGroup.setVisibility(View.VISIBLE);
            // Counts above 99 show as 99+, so 150 displays 99+ while num stays 150.
            pointTxt.setText(number>99?"99+":""+number);
        }

        // num keeps the real value even when hidden, so addNum(-2) from 1 stores -1.
        num = number;
    }

    //加减数据
    public void addNum(int number) {

        setNum(num + number);

    }
}
