/*
 * Read-only response model where data wraps the platform information's title and HTML content;
 * with getters only, values are set only by reflection-based deserialization.
 */
package com.syvotec.huoqing.bean;

/**
 * v1/getPlatformInformation 的返回：平台信息（content 为 HTML）
 */
public class InformationBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
