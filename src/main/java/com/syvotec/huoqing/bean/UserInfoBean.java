/*
 * Read-only model of the current user's profile, where data holds nickName, avatarUrl and phone
 * exactly as received, with getters only and no setters.
 */
package com.syvotec.huoqing.bean;

/**
 * v1/User/getUserInfo 的返回
 */
public class UserInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickName;
        private String avatarUrl;
        private String phone;

        public String getNickName() {
            return nickName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getPhone() {
            return phone;
        }
    }
}
