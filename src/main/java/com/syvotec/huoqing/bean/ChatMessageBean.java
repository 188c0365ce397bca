package com.syvotec.huoqing.bean;

/**
 * 聊天相关的数据
 */
public class ChatMessageBean {

    /**
     * 聊天的对方用户（ChatNewMessageBean.be_user 的 JSON，由 Gson 填入；没有代码读取它的字段）
     */
    public static class ChatUserBean {
    }
}
