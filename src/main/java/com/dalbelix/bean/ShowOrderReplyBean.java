/*
 * Holds one comment on a show-order post: author, text, date, like count, like flag and its
 * replies. Its nested CcListBean keeps more than the one in ShowOrderDetailBean: a source id, a
 * source avatar and a reply date. The two reply types therefore cannot be used in place of each
 * other.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 晒单评论详情
 */
public class ShowOrderReplyBean {
    private String cid;
    private String uname;
    private String uhead;
    private String contents;
    private String date;
    /**
     * praise and isPraise are ints that default to 0, so an unset value cannot be told apart from
     * a real zero.
     */
    private int praise;
    private int isPraise;
    /**
     * Null until set. getCcList returns the stored list itself, so iteration needs a null check,
     * and changes made through the list affect this bean.
     */
    private List<CcListBean> ccList;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public List<CcListBean> getCcList() {
        return ccList;
    }

    public void setCcList(List<CcListBean> ccList) {
        this.ccList = ccList;
    }

    /**
     * 评论下的回复
     */
    public static class CcListBean {
        /**
         * The source side has three fields (sourceId, sourceName, sourceHead), but the reply side
         * has only replyName, so only the source side can be looked up by id from this bean.
         */
        private String sourceId;
        private String sourceName;
        private String sourceHead;
        private String replyName;
        private String contents;
        /**
         * The date is text, so sorting replies by time needs parsing unless the text format
         * happens to sort in time order.
         */
        private String date;

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getSourceName() {
            return sourceName;
        }

        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        public String getSourceHead() {
            return sourceHead;
        }

        public void setSourceHead(String sourceHead) {
            this.sourceHead = sourceHead;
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

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
