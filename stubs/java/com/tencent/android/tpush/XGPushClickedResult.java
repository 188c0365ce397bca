// Stand-in for TPNS' XGPushClickedResult: the type of the notification-click callback, which the stand-in push service never makes.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    public static final long NOTIFACTION_CLICKED_TYPE = 0L;

    private String activityName;
    private long actionType;
    private int notificationActionType;

    public String getActivityName() {
        return activityName;
    }

    public long getActionType() {
        return actionType;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }
}
