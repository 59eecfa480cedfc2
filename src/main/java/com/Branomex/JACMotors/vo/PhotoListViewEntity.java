package com.Branomex.JACMotors.vo;

import java.util.ArrayList;

/**
 * One date group of the gallery: its key and its files; setFlag marks select mode.
 */
public class PhotoListViewEntity {
	private String date;
	private ArrayList<BitmapEntity> gridviewdatas = new ArrayList<BitmapEntity>();
	private boolean setFlag = false;

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public ArrayList<BitmapEntity> getGridviewdatas() { return gridviewdatas; }
	public void setGridviewdatas(ArrayList<BitmapEntity> gridviewdatas) { this.gridviewdatas = gridviewdatas; }
	public boolean isSetFlag() { return setFlag; }
	public void setSetFlag(boolean setFlag) { this.setFlag = setFlag; }
}
