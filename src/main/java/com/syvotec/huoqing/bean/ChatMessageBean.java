package com.syvotec.huoqing.bean;

/**
 * 聊天相关的数据
 */
public class ChatMessageBean {

    /**
     * 聊天的对方用户（ChatNewMessageBean.be_user 的 JSON，由 Gson 填入）
     */
    public static class ChatUserBean {
        private int user_id;
        private String nickName;
        private String avatarUrl;
    }
}
