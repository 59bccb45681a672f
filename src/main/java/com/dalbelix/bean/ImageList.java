/*
 * Wraps a single image URL so lists of images can sit inside Serializable beans such as McList.
 */
package com.dalbelix.bean;

import java.io.Serializable;

public class ImageList implements Serializable {
    public String imageUrl;
}
