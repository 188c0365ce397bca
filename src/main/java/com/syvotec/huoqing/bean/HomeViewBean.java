/*
 * Article list for one category. Each entry carries its article_id, title, show_views count and
 * category_name.
 */
package com.syvotec.huoqing.bean;

import java.util.List;

/**
 * 一个分类下的文章列表
 */
public class HomeViewBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int article_id;
        private String article_title;
        private int show_views;
        private String category_name;

        public int getArticle_id() {
            return article_id;
        }

        public String getArticle_title() {
            return article_title;
        }

        public int getShow_views() {
            return show_views;
        }

        public String getCategory_name() {
            return category_name;
        }
    }
}
