/*
 * One image of an album: its file path plus a selection flag that AlbumItemAdapter shows as a
 * check box.
 */
package com.dalbelix.jview.photochoice;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoUpImageItem implements Serializable {

    private String imagePath;
    /**
     * Starts unselected; nothing here limits how many items are selected.
     */
    private boolean selected = false;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
