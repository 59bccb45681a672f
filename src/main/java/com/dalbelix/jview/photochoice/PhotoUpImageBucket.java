/*
 * One album: a display name and a list of images that is created with the object and never
 * reassigned.
 */
package com.dalbelix.jview.photochoice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（同一目录下的图片）
 */
public class PhotoUpImageBucket implements Serializable {

    private String bucketName;
    /**
     * Never null; getImageList returns this live list, and callers add to it directly.
     */
    private List<PhotoUpImageItem> imageList = new ArrayList<PhotoUpImageItem>();

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public List<PhotoUpImageItem> getImageList() {
        return imageList;
    }
}
