/*
 * Holds one contact row for the sorted contact list: display name, the first-letter key used for
 * sorting and section headers, friend and invite flags, phone, ids and an optional bitmap. The
 * sort letters drive both PinyinComparator and the adapter's header and divider logic, while make
 * and isFriends select the action button's label and behaviour. myclone gives a shallow copy
 * through Object.clone.
 */
package com.dalbelix.jview.sort;

import android.graphics.Bitmap;

public class SortModel implements Cloneable {

	private String friendId;
	
	private String name;   //显示的数据

	private String type;

	
	
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Compared with equals by PinyinComparator and the adapter, so rows are expected to carry a
	 * non-null value here, such as "A" or "#".
	 */
	private String sortLetters;  //显示数据拼音的首字母
	
	private String headPortrait;

	
	private String commFridendDesc;
	
	private String rongyunToken;
	
	private String phone;
	
    /**
     * The adapter treats 1 as "can be added as a friend" and any other value as "invite by SMS",
     * but only when isFriends is not 1.
     */
    private  int make;
    
    /**
     * The value 1 marks an existing friend and takes priority over make in the adapter's label and
     * click handling.
     */
    private  int isFriends;
    
    private  String isChecked;
    
    private String gid;
    
    
    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
    
    
    public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getMake() {
		return make;
	}

	public void setMake(int make) {
		this.make = make;
	}

	public void setIsFriends(int isFriends) {
		this.isFriends = isFriends;
	}

    
	public String getCommFridendDesc() {
		return commFridendDesc;
	}

	public void setCommFridendDesc(String commFridendDesc) {
		this.commFridendDesc = commFridendDesc;
	}

	public String getRongyunToken() {
		return rongyunToken;
	}

	public void setRongyunToken(String rongyunToken) {
		this.rongyunToken = rongyunToken;
	}

	
	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public int getIsFriends() {
		return isFriends;
	}


	public String getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}

	
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	 protected Object clone() throws CloneNotSupportedException {  
    
	        return super.clone();  
	    }
	  
	    /**
	     * Object.clone copies fields by reference, so the copy shares the same Bitmap and strings;
	     * because the class implements Cloneable the catch branch is not reached in practice, and
	     * null is returned only if it were.
	     */
	    public Object myclone() {  
	        try {  
	            return clone(); // Object 类的clone方法，默认是复制
	        } catch (CloneNotSupportedException e) {  
	            e.printStackTrace();  
	        }  
	        return null;  
	 } 
}
