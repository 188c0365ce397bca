/*
 * Message list model. It holds a top-level code plus a data list, and each entry has a name, desc,
 * create_time, an unread count no_read, a type, app_push_id and a nested file icon. Unlike the
 * other responses here, code is kept as an int.
 */
package com.syvotec.huoqing.bean;

import java.util.List;

/**
 * v1/message_api_type/getList 的返回：消息列表
 */
public class HomeMessageBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * type 0 为客服消息
     */
    public static class DataBean {
        private FileBean file;
        /**
         * Unread count for the entry, held as an int.
         */
        private int no_read;
        private String name;
        private String desc;
        private String create_time;
        private int type;
        private String app_push_id;

        public FileBean getFile() {
            return file;
        }

        public int getNo_read() {
            return no_read;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getType() {
            return type;
        }

        public String getApp_push_id() {
            return app_push_id;
        }

        public static class FileBean {
            private String file_path;

            public String getFile_path() {
                return file_path;
            }
        }
    }
}
