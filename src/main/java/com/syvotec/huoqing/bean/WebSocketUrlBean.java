/*
 * Read-only model whose data holds a single wss_link string, returned as received through its
 * getter.
 */
package com.syvotec.huoqing.bean;

/**
 * getWssLink 的返回：长链接地址
 */
public class WebSocketUrlBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String wss_link;

        public String getWss_link() {
            return wss_link;
        }
    }
}
