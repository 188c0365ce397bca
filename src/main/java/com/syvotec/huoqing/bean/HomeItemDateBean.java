/*
 * Article detail model. data holds the title, the content, create_time and the like and collect
 * flags, which are read through isIs_give and isIs_collection.
 */
package com.syvotec.huoqing.bean;

/**
 * 文章详情（v1/Article/getArticleDetail、推送详情）
 */
public class HomeItemDateBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * is_give：已点赞，is_collection：已收藏（JSON 布尔值）
     */
    public static class DataBean {
        private String article_title;
        private String article_content;
        /**
         * Kept as the server's text; nothing here parses it as a date.
         */
        private String create_time;
        private boolean is_give;
        private boolean is_collection;

        public String getArticle_title() {
            return article_title;
        }

        public String getArticle_content() {
            return article_content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public boolean isIs_give() {
            return is_give;
        }

        public boolean isIs_collection() {
            return is_collection;
        }
    }
}
