/*
 * Serializable holder whose only field is a list of HomedataBean.LmList entries.
 */
package com.dalbelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class YouLikeBean implements Serializable {

    public ArrayList<HomedataBean.LmList> data;


}
