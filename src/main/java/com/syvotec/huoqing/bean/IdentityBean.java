/*
 * Holds one saved login account per DataBean, a plain get/set record filled from local storage and
 * read back when the user switches between accounts that have logged in before.
 */
package com.syvotec.huoqing.bean;

/**
 * 切换账号列表（数据来自本地存储）
 */
public class IdentityBean {

    /**
     * 登录过的一个账号：user_name 手机号，real_name 它的密钥（token_key），isPhone 以手机号登录
     */
    public static class DataBean {
        private String user_name;
        private String real_name;
        private boolean isPhone;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public boolean isPhone() {
            return isPhone;
        }

        public void setIsPhone(boolean isPhone) {
            this.isPhone = isPhone;
        }
    }
}
