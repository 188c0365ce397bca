/*
 * Read-only model of one message's detail, where data carries file_path, title, desc and
 * create_time as received, exposed through getters only.
 */
package com.syvotec.huoqing.bean;

/**
 * v1/Message/getMessageDetail 的返回
 */
public class MessageMoreBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String file_path;
        private String title;
        private String desc;
        /**
         * create_time stays a String, so any parsing or formatting is left to whoever reads it.
         */
        private String create_time;

        public String getFile_path() {
            return file_path;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
