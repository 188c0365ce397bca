/*
 * Response model for the home index. data holds nav entries, each with an icon file_path, a name
 * and a path, and swiper slides, each with an image file_path and a path.
 */
package com.syvotec.huoqing.bean;

import java.util.List;

/**
 * v1/Index/getIndex 的返回：导航与轮播图
 */
public class HomeBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NavBean> nav;
        private List<SwiperBean> swiper;

        public List<NavBean> getNav() {
            return nav;
        }

        public List<SwiperBean> getSwiper() {
            return swiper;
        }

        public static class NavBean {
            private String file_path;
            private String name;
            private String path;

            public String getFile_path() {
                return file_path;
            }

            public String getName() {
                return name;
            }

            public String getPath() {
                return path;
            }
        }

        /**
         * Unlike NavBean, a slide carries no name: only its image and its path.
         */
        public static class SwiperBean {
            private String file_path;
            private String path;

            public String getFile_path() {
                return file_path;
            }

            public String getPath() {
                return path;
            }
        }
    }
}
