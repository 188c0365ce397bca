/*
 * Activity that prints a log line and finishes itself as soon as it is created, without setting
 * any layout.
 */
package com.syvotec.huoqing.activity;

import android.app.Activity;
import android.os.Bundle;

public class FinishActivity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("执行退出");
        finish();
    }
}
