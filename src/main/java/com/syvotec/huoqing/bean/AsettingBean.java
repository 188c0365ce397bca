/*
 * Response model for the basic-setting list: data is a list of name and url pairs, which
 * AsettingAdapter shows and opens in WebActivity.
 */
package com.syvotec.huoqing.bean;

import java.util.List;

/**
 * v1/getBasicSettingList 的返回
 */
public class AsettingBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 基础设置的一项：名称与它打开的网页
     */
    public static class DataBean {
        /**
         * Shown as the row label and also passed as the web page title extra.
         */
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
