package com.kk.poemteahouse.net.netbean;

import java.util.List;

/**
 * Answer of api/topic/banners.do. A banner's targetType says what {@code target} is: 1 a topic id,
 * 2 a special topic id, 3 a group id, 4 a web page URL.
 */
public class TopicBannerRet extends BaseJsonBean {
    private List<TopicBannerInfo> data;

    public List<TopicBannerInfo> getData() {
        return data;
    }

    public static class TopicBannerInfo {
        private String title;
        private String img;
        private int targetType;
        private String target;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public int getTargetType() {
            return targetType;
        }

        public String getTarget() {
            return target;
        }
    }
}
