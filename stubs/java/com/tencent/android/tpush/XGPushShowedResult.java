// Stand-in for TPNS' XGPushShowedResult: a notification the push service has shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String title;
    private final String content;
    private final String customContent;
    private final String activity;

    public XGPushShowedResult(String title, String content, String customContent, String activity) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
    }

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
