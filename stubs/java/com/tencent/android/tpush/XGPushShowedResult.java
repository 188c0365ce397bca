// Stand-in for TPNS' XGPushShowedResult: the type of the notification-shown callback, which the stand-in push service never makes.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private String title;
    private String content;
    private String customContent;
    private String activity;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }
}
