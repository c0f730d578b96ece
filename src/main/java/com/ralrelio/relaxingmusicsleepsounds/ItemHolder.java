/*
 * Plain data for one gallery row: drawable resource id, index at add time, display size, caption
 * and linked sound position.
 */
package com.ralrelio.relaxingmusicsleepsounds;

public class ItemHolder {
	public int itemResId;
	public int itemPosition;
    public int imgSizeWidth;
	public  int imgSizeHeight;
	public String itemText;
	public int sndPosition;

	ItemHolder(){
		this.itemResId = 0;
		this.itemPosition = 0;
        this.imgSizeWidth = 0;
		this.imgSizeHeight = 0;
		this.itemText = "";
		// A sound position of -1 means no sound is linked.
		this.sndPosition = -1;
	}

	ItemHolder(int resId, int position, String text, int sizeWidth, int sizeHeight, int sndPos){
		this.itemResId = resId;
		this.itemPosition = position;
        this.imgSizeWidth = sizeWidth;
		this.imgSizeHeight = sizeHeight;
		this.itemText = text;
		this.sndPosition = sndPos;
	}
}
