/*
 * Handles callbacks from the Tencent XG push SDK by extending XGPushBaseReceiver. Most callbacks
 * only print a numbered event marker to standard output, and none of them inspect errorCode.
 * Pass-through text messages are parsed from JSON into a NotificationBean. Type 100 logs the user
 * out. Any other type is routed by foreground state and the current activity name: it either shows
 * a system notification or refreshes MainActivity's news list. All routing reads shared static
 * state in ApplicationUtils and MainActivity rather than anything stored in this receiver.
 */
package com.syvotec.huoqing.receiver;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.huoqing.ChatUIGroup.activity.ChatActivity;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.appopen.ApplicationUtils;
import com.syvotec.huoqing.bean.NotificationBean;
import com.syvotec.huoqing.tools.AppUtils;
import com.syvotec.huoqing.tools.MyLog;
import com.syvotec.huoqing.tools.NotificationUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送的回调：注册、注销、标签、账号、属性、透传消息、通知点击与通知展示
 */

public class PushMessageReceiver extends XGPushBaseReceiver {

    // 反注册的回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // The numbers 1 to 12 printed by these callbacks identify which SDK event fired when
        // reading the logs.
        System.out.println("触发了事件：2");
    }

    // 注册的回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        System.out.println("触发了事件：1");
    }

    // 设置标签的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        System.out.println("触发了事件：3");
    }

    // 删除标签的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        System.out.println("触发了事件：4");
    }

    /**
     * Callback for binding an account; it only logs.
     */
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
        System.out.println("触发了事件：5");
    }

    /**
     * Callback for unbinding an account; it only logs.
     */
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
        System.out.println("触发了事件：6");

    }

    // 设置属性的回调
    @Override
    public void onSetAttributeResult(Context context, int errorCode, String operateName) {
        System.out.println("触发了事件：7");
    }

    // 查询标签的回调
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        System.out.println("触发了事件：8");
    }

    // 删除属性的回调
    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String operateName) {
        System.out.println("触发了事件：9");
    }

    // 透传消息的回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        System.out.println("触发了事件：10  " + message.toString());
        System.out.println("当前App是否在后台：" + AppUtils.applicationIsBackground(context));

        System.out.println("透传数据：" + message.toString());

        System.out.println("当前界面：" + ApplicationUtils.currentActivityStr);
        MyLog.i("货擎", "收到了透传信息");

        // The message body must be JSON matching NotificationBean; the title is taken from the
        // push message itself, not from the JSON.
        NotificationBean bean = new Gson().fromJson(message.getContent(), NotificationBean.class);
        bean.setTitle(message.getTitle());

        // The logout branch runs only when MainActivity.Instance exists; a type 100 message
        // without it falls through to the normal notification routing below.
        if(bean.getType() == 100 && MainActivity.Instance != null){
        	// 踢下线消息
        	MainActivity.logoutToLoginPage((BaseActivity)ApplicationUtils.currentActivity);
        	
        }else{
            // Routing in brief: in the background a notification is always shown. In the
            // foreground on ChatActivity, it is shown only for a sender other than the open chat.
            // On MainActivity the list is refreshed instead. On any other screen it is shown. For
            // example, while chatting with user 42, a message from 42 shows nothing, while one
            // from 7 shows a notification.
            boolean isShow = false;
            if(!AppUtils.applicationIsBackground(context)){
                // Matching uses simple class names, so currentActivityStr must hold the
                // getSimpleName form for these branches to match.
                if(ApplicationUtils.currentActivityStr.equals(ChatActivity.class.getSimpleName())) {
                    if (MainActivity.currentChatUserId != bean.getUser_id()){
                        // 前台且不是当前聊天对象时展示
                        isShow = true;
                    }
                }else if(ApplicationUtils.currentActivityStr.equals(MainActivity.class.getSimpleName())){
                    // 刷新 消息列表
                    MainActivity.Instance.newsFragment.getNewMsg();
                }else{
                    isShow = true;
                }
            }else{
                // 后台显示
                isShow = true;

            }
            if(isShow){
                // 通知
                NotificationUtils.showNotification(context,bean);
            }
        }
    }

    /**
     * 通知点击回调
     */

    @Override
    public void onNotificationClickedResult(Context context,
                                            XGPushClickedResult message) {
        // Click handling only logs the result; no screen is opened from here.
        System.out.println("触发了事件：11  " + message.toString());
        System.out.println("触发了事件：11  判断点击时app是否在后台： " + AppUtils.applicationIsBackground(context));

        System.out.println("触发了事件：11  内容获取： " + message.getActivityName());
        System.out.println("触发了事件：11  操作类型： " + message.getActionType());
        System.out.println("触发了事件：11  操作类型2： " + message.getNotificationActionType());
        System.out.println("触发了事件：11  操作类型3： " + XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
        // Prints whether this click's action type equals the SDK's notification-clicked constant.
        System.out.println("触发了事件：11  操作类型4： " + (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE));
    }

    /**
     * 通知展示
     */
    @Override
    public void onNotificationShowedResult(Context context,
                                           XGPushShowedResult message) {
        System.out.println("触发了事件：12  getTitle 内容：" + message.getTitle());
        System.out.println("触发了事件：12  getContent 内容：" + message.getContent());
        System.out.println("触发了事件：12  getCustomContent 内容：" + message.getCustomContent());
        System.out.println("触发了事件：12  getActivity 内容：" + message.getActivity());

        // When MainActivity is on screen, the message list is refreshed so it includes the newly
        // displayed notification; the null check keeps equals from running before any activity
        // name is recorded.
        if(ApplicationUtils.currentActivityStr != null && ApplicationUtils.currentActivityStr.equals(MainActivity.class.getSimpleName())){
            // 刷新 消息列表
            MainActivity.Instance.newsFragment.getNewMsg();
		}

    }
}
