/*
 * Article categories for the home page; each entry pairs a numeric category_id with its display
 * name.
 */
package com.syvotec.huoqing.bean;

import java.util.List;

/**
 * v1/Article/getArticleCategoryList 的返回：首页文章分类
 */
public class HomeCategory {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int category_id;
        private String name;

        public int getCategory_id() {
            return category_id;
        }

        public String getName() {
            return name;
        }
    }
}
