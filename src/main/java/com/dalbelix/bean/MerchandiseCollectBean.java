/*
 * Wraps one favorite's details in a nested merchandiseCollectVo object. Readers must go through
 * getMerchandiseCollectVo(), which returns null until it is set, before reading mId, name, price
 * or imgUrl.
 */
package com.dalbelix.bean;

/**
 * 商品收藏
 */
public class MerchandiseCollectBean {
    private MerchandiseCollectVoBean merchandiseCollectVo;

    public MerchandiseCollectVoBean getMerchandiseCollectVo() {
        return merchandiseCollectVo;
    }

    public void setMerchandiseCollectVo(MerchandiseCollectVoBean merchandiseCollectVo) {
        this.merchandiseCollectVo = merchandiseCollectVo;
    }

    /**
     * Holds the item's mId, name, price text and image URL. The getter and setter use MId casing
     * for the mId field.
     */
    public static class MerchandiseCollectVoBean {
        private String mId;
        private String name;
        private String price;
        private String imgUrl;

        public String getMId() {
            return mId;
        }

        public void setMId(String mId) {
            this.mId = mId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
