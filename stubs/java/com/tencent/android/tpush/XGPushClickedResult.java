// Stand-in for TPNS' XGPushClickedResult: a tap on a notification the push service showed.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    public static final long NOTIFACTION_CLICKED_TYPE = 0L;

    private final String title;
    private final String content;
    private final String activityName;
    private final long actionType;
    private final int notificationActionType;

    public XGPushClickedResult(String title, String content, String activityName, long actionType, int notificationActionType) {
        this.title = title;
        this.content = content;
        this.activityName = activityName;
        this.actionType = actionType;
        this.notificationActionType = notificationActionType;
    }

    public String getActivityName() {
        return activityName;
    }

    public long getActionType() {
        return actionType;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [title=" + title + ", content=" + content + ", activityName=" + activityName
                + ", actionType=" + actionType + "]";
    }
}
