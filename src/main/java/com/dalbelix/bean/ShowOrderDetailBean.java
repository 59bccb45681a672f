/*
 * Holds the detail of one show-order post: author, text, date, product fields, like and collect
 * state, pictures and a list of comments. Each ScListBean comment carries its own like count, like
 * flag, reply count and a list of CcListBean replies. All fields are private behind getters and
 * setters, and object and list fields stay null until set.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 晒单详情
 */
public class ShowOrderDetailBean {
    /**
     * uid, uname and uhead are plain Strings with no format enforced here.
     */
    private String uid;
    private String uname;
    private String uhead;
    private String content;
    private String date;
    /**
     * mid, mname, murl and uprice are all Strings, so uprice must be parsed before any arithmetic,
     * for example new BigDecimal("19.90").
     */
    private String mid;
    private String mname;
    private String murl;
    private String uprice;
    /**
     * thumb is held as text, unlike the int isPraise beside it, so the two cannot be compared
     * without converting one of them.
     */
    private String thumb;
    /**
     * An int flag that starts at 0. No constant here defines which numbers mean liked, so its
     * meaning comes only from the values supplied.
     */
    private int isPraise;
    /**
     * A primitive boolean that starts as false. The getter is getIsCollect rather than
     * isIsCollect, so JavaBeans introspection still reports a boolean property named isCollect.
     */
    private boolean isCollect;
    /**
     * picList and scList stay null until set, so check for null before iterating.
     */
    private List<String> picList;
    private List<ScListBean> scList;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUhead() {
        return uhead;
    }

    public void setUhead(String uhead) {
        this.uhead = uhead;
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMurl() {
        return murl;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    public String getUprice() {
        return uprice;
    }

    public void setUprice(String uprice) {
        this.uprice = uprice;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public boolean getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * Returns the stored list itself, so edits made through it change this bean.
     */
    public List<String> getPicList() {
        return picList;
    }

    /**
     * Stores the given reference without copying it, so the caller and this bean then share one
     * list.
     */
    public void setPicList(List<String> picList) {
        this.picList = picList;
    }

    public List<ScListBean> getScList() {
        return scList;
    }

    public void setScList(List<ScListBean> scList) {
        this.scList = scList;
    }

    /**
     * 晒单的评论
     */
    public static class ScListBean {
        /**
         * Each comment keeps its own id, so replies and likes can refer to a single comment rather
         * than to the post.
         */
        private String id;
        private String uname;
        private String uhead;
        private String date;
        private String contents;
        /**
         * praise is an int count and isPraise a separate int flag; both read 0 until set.
         */
        private int praise;
        private int isPraise;
        /**
         * comNum is a String count while praise is an int, so the two counts need different
         * handling when compared or summed.
         */
        private String comNum;
        /**
         * Nothing here ties the size of ccList to comNum, so the number of replies held can differ
         * from the count shown.
         */
        private List<CcListBean> ccList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getUhead() {
            return uhead;
        }

        public void setUhead(String uhead) {
            this.uhead = uhead;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public int getPraise() {
            return praise;
        }

        public void setPraise(int praise) {
            this.praise = praise;
        }

        public int getIsPraise() {
            return isPraise;
        }

        public void setIsPraise(int isPraise) {
            this.isPraise = isPraise;
        }

        public String getComNum() {
            return comNum;
        }

        public void setComNum(String comNum) {
            this.comNum = comNum;
        }

        public List<CcListBean> getCcList() {
            return ccList;
        }

        public void setCcList(List<CcListBean> ccList) {
            this.ccList = ccList;
        }

        /**
         * A reply kept as sourceName, replyName and contents only, without the id, avatar and date
         * found in ShowOrderReplyBean.CcListBean.
         */
        public static class CcListBean {
            private String sourceName;
            private String replyName;
            private String contents;

            public String getSourceName() {
                return sourceName;
            }

            public void setSourceName(String sourceName) {
                this.sourceName = sourceName;
            }

            public String getReplyName() {
                return replyName;
            }

            public void setReplyName(String replyName) {
                this.replyName = replyName;
            }

            public String getContents() {
                return contents;
            }

            public void setContents(String contents) {
                this.contents = contents;
            }
        }
    }
}
