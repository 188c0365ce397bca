/*
 * Base for the app's fragments. It inflates the layout from initLayout once and keeps it in
 * mRootView, calling initView only on that first inflation, while initData runs on every
 * onViewCreated. Each onCreateView registers the fragment with the default EventBus and
 * onDestroyView unregisters it, so subclasses receive events by overriding onEvent. It also offers
 * toast, UI-thread and activity-launch helpers built on getActivity.
 */
package com.syvotec.huoqing.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment {

    // 保证初始化一次
    protected View mRootView;

    /**
     * 初始化Fragment布局
     */
    protected abstract int initLayout();

    protected abstract void initData();

    protected abstract void initView();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused fragment returns the view it built before, so initView's lookups and listeners
        // are not repeated; initData still runs again in onViewCreated.
        if (mRootView == null) {
            int layoutId = initLayout();
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            mRootView = inflater.inflate(layoutId, container, false);
            initView();
        }
        // 通过eventbus获取消息事件提供接口
        EventBus.getDefault().register(this);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object object) {

    }



    //显示Toast
    public void showToast(String text)
    {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }



    /** Runs the action on the UI thread, or not at all once the fragment has left its activity. */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(action);
    }

    //在子线程中显示Toast（为当前线程准备Looper）
    public void showToastSync(String text)
    {
        // Looper.loop() returns when this thread's looper quits, once the toast's short time is
        // up; the calling thread then goes on.
        if (Looper.myLooper() == null) Looper.prepare();
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        // The quit is scheduled 2000 ms later on the same looper, so the calling thread stays
        // blocked in loop for about two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        }, 2000);
        Looper.loop();
    }


    public void navigateTo(Class c) {
        Intent intent = new Intent(getActivity(), c);
        startActivity(intent);
    }


    public void navigateToWithBundle(Class c,Bundle bundle) {
        Intent intent = new Intent(getActivity(),c);
        // Extras from bundle are copied into the intent.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void navigateToWithFlag(Class c,int flags) {
        Intent intent = new Intent(getActivity(),c);
        // setFlags replaces any flags the intent already had rather than adding to them.
        intent.setFlags(flags);
        startActivity(intent);
    }


}
