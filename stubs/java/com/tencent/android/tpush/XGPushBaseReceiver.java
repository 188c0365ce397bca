// Stand-in for TPNS' XGPushBaseReceiver: turns the push service's broadcasts (actions and extras below) into the receiver's callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** A pass-through message: extras EXTRA_TITLE, EXTRA_CONTENT. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    /** The result of an operation or a notification event: extra EXTRA_FEEDBACK_TYPE (FEEDBACK_*) and its own extras. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_TOKEN = "token";
    /** The tag name, account or queried data of an operation. */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_OPERATE_NAME = "operate_name";
    /** The activity a notification opens (clicked, showed). */
    public static final String EXTRA_ACTIVITY = "activity";
    /** long: XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, or another action code. */
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_NOTIFICATION_ACTION_TYPE = "notification_action_type";

    public static final int FEEDBACK_REGISTER = 1;
    public static final int FEEDBACK_UNREGISTER = 2;
    public static final int FEEDBACK_SET_TAG = 3;
    public static final int FEEDBACK_DELETE_TAG = 4;
    public static final int FEEDBACK_SET_ACCOUNT = 5;
    public static final int FEEDBACK_DELETE_ACCOUNT = 6;
    public static final int FEEDBACK_SET_ATTRIBUTE = 7;
    public static final int FEEDBACK_QUERY_TAGS = 8;
    public static final int FEEDBACK_DELETE_ATTRIBUTE = 9;
    public static final int FEEDBACK_NOTIFICATION_CLICKED = 11;
    public static final int FEEDBACK_NOTIFICATION_SHOWED = 12;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        String activity = intent.getStringExtra(EXTRA_ACTIVITY);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content));
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        int err = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String data = intent.getStringExtra(EXTRA_DATA);
        String operateName = intent.getStringExtra(EXTRA_OPERATE_NAME);
        switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
            case FEEDBACK_REGISTER:
                onRegisterResult(context, err, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                break;
            case FEEDBACK_UNREGISTER:
                onUnregisterResult(context, err);
                break;
            case FEEDBACK_SET_TAG:
                onSetTagResult(context, err, data);
                break;
            case FEEDBACK_DELETE_TAG:
                onDeleteTagResult(context, err, data);
                break;
            case FEEDBACK_SET_ACCOUNT:
                onSetAccountResult(context, err, data);
                break;
            case FEEDBACK_DELETE_ACCOUNT:
                onDeleteAccountResult(context, err, data);
                break;
            case FEEDBACK_SET_ATTRIBUTE:
                onSetAttributeResult(context, err, operateName);
                break;
            case FEEDBACK_QUERY_TAGS:
                onQueryTagsResult(context, err, data, operateName);
                break;
            case FEEDBACK_DELETE_ATTRIBUTE:
                onDeleteAttributeResult(context, err, operateName);
                break;
            case FEEDBACK_NOTIFICATION_CLICKED:
                onNotificationClickedResult(context, new XGPushClickedResult(title, content, activity,
                        intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
                        intent.getIntExtra(EXTRA_NOTIFICATION_ACTION_TYPE, 0)));
                break;
            case FEEDBACK_NOTIFICATION_SHOWED:
                onNotificationShowedResult(context, new XGPushShowedResult(title, content, customContent, activity));
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String operateName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);
}
