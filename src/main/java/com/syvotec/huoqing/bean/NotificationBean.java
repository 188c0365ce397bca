/*
 * Model of a push payload in which type decides which other fields matter; NotificationUtils turns
 * it into a notification Uri and then into an Intent.
 */
package com.syvotec.huoqing.bean;

/**
 * 推送透传消息的内容（JSON），标题取自推送消息本身
 * type：0 聊天消息（user_id、user_name 为发送者），1 网页（url），3 文章（article_id、article_title），100 下线通知
 */
public class NotificationBean {
    /**
     * title is the only field with a setter, because it is filled in from the push message after
     * the JSON body is parsed.
     */
    private String title;
    private String content;
    private int type;
    /**
     * user_id is an int, so a missing value reads as 0, which toUri then sends on as user_id=0.
     */
    private int user_id;
    private String user_name;
    private String url;
    private String article_id;
    private String article_title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUrl() {
        return url;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getArticle_title() {
        return article_title;
    }
}
