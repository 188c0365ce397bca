/*
 * Conversation list model. Each entry has the other side's int user_id, name, image, a msg text,
 * create_time and an unread count no_read.
 */
package com.syvotec.huoqing.bean;

import java.util.List;

/**
 * v1/message_api_type/getMessageListById 的返回：客服会话列表
 */
public class HomeMessageDetailBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String image;
        private String name;
        private String msg;
        private String create_time;
        private int no_read;
        private int user_id;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getMsg() {
            return msg;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getNo_read() {
            return no_read;
        }

        public int getUser_id() {
            return user_id;
        }
    }
}
