/*
 * Holds one collected store: an outer id and a StoreCommonVoBean with the store's id, name, image
 * link and a list of its goods. Each good is a MerchandiseCollectVoBean with an id, image and
 * price, all Strings. Reading a good's price goes from the bean to storeCommonVo, then to
 * merchandiseCollectVo, then to one element.
 */
package com.dalbelix.bean;

import java.util.List;

/**
 * 收藏的店铺
 */
public class StoreCollectBean {
    private String id;
    /**
     * Null until set, so a call such as getStoreCommonVo().getStoreName() throws a
     * NullPointerException when no store object was supplied.
     */
    private StoreCommonVoBean storeCommonVo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StoreCommonVoBean getStoreCommonVo() {
        return storeCommonVo;
    }

    public void setStoreCommonVo(StoreCommonVoBean storeCommonVo) {
        this.storeCommonVo = storeCommonVo;
    }

    public static class StoreCommonVoBean {
        private String storeid;
        private String storeName;
        private String storeurl;
        /**
         * Null until set, so check for null before iterating the goods.
         */
        private List<MerchandiseCollectVoBean> merchandiseCollectVo;

        public String getStoreid() {
            return storeid;
        }

        public void setStoreid(String storeid) {
            this.storeid = storeid;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getStoreurl() {
            return storeurl;
        }

        public void setStoreurl(String storeurl) {
            this.storeurl = storeurl;
        }

        public List<MerchandiseCollectVoBean> getMerchandiseCollectVo() {
            return merchandiseCollectVo;
        }

        public void setMerchandiseCollectVo(List<MerchandiseCollectVoBean> merchandiseCollectVo) {
            this.merchandiseCollectVo = merchandiseCollectVo;
        }

        public static class MerchandiseCollectVoBean {
            private String mId;
            private String imgUrl;
            private String price;

            /**
             * The accessors here are getMId and setMId, while StoreMerchandiseBean uses getmId for
             * the same field name. Shared code therefore cannot call one method name on both
             * classes.
             */
            public String getMId() {
                return mId;
            }

            public void setMId(String mId) {
                this.mId = mId;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }
}
