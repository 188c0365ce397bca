/*
 * Response model for the app centre. data lists groups, each with a name, an int type and a next
 * list of apps, and each app carries an icon file_path, a name and a url. There are only getters,
 * so values can be filled only reflectively, for example by a JSON parser.
 */
package com.syvotec.huoqing.bean;

import java.util.List;

/**
 * v1/StoreAccess/getStoreAccessList 的返回：应用中心分组及其中的应用
 */
public class CenterBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private int type;
        private List<NextBean> next;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public List<NextBean> getNext() {
            return next;
        }

        public static class NextBean {
            private String file_path;
            private String name;
            private String url;

            public String getFile_path() {
                return file_path;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
