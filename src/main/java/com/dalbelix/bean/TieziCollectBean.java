/*
 * Holds one collected post: the outer class only wraps a single SingleCommonVoBean, and that
 * nested class carries the post's fields as strings plus a list of strings, with no logic beyond
 * plain get and set.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 收藏的帖子
 */
public class TieziCollectBean {
    /**
     * Null until setSingleCommonVo is called, and the getter returns it unchanged, so readers must
     * handle a missing post themselves.
     */
    private SingleCommonVoBean singleCommonVo;

    public SingleCommonVoBean getSingleCommonVo() {
        return singleCommonVo;
    }

    public void setSingleCommonVo(SingleCommonVoBean singleCommonVo) {
        this.singleCommonVo = singleCommonVo;
    }

    /**
     * Static nested class, so it can be created and filled without an instance of the outer bean.
     */
    public static class SingleCommonVoBean {
        private String singleid;
        private String appuserName;
        private String appuserUrl;
        private String content;
        /**
         * Kept as a raw string; nothing here parses or checks the date, so formatting is up to
         * whoever displays it.
         */
        private String date;
        private String thumb;
        private String comment;
        /**
         * The setter keeps the given list reference itself, so later changes to that list show
         * through getUrl, and a null list stays null.
         */
        private List<String> url;

        public String getSingleid() {
            return singleid;
        }

        public void setSingleid(String singleid) {
            this.singleid = singleid;
        }

        public String getAppuserName() {
            return appuserName;
        }

        public void setAppuserName(String appuserName) {
            this.appuserName = appuserName;
        }

        public String getAppuserUrl() {
            return appuserUrl;
        }

        public void setAppuserUrl(String appuserUrl) {
            this.appuserUrl = appuserUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public List<String> getUrl() {
            return url;
        }

        public void setUrl(List<String> url) {
            this.url = url;
        }
    }
}
