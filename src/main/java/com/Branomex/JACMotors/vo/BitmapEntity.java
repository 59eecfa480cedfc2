/*
 * Holds one gallery file for display: its name, path, an int type and a decoded thumbnail, plus
 * two selection booleans. Each field is a plain value with a getter and setter; both flags start
 * false, and nothing here links select to selectFlag.
 */
package com.Branomex.JACMotors.vo;

import android.graphics.Bitmap;

/**
 * A local photo or video of the gallery, with its thumbnail and its selection state.
 */
public class BitmapEntity {
	private String fileName;
	private String filePath;
	private int type;
	/**
	 * Held by reference; this class neither decodes nor recycles the bitmap.
	 */
	private Bitmap bitmap;
	private boolean select = false;
	private boolean selectFlag = false;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
	public boolean isSelectFlag() { return selectFlag; }
	public void setSelectFlag(boolean selectFlag) { this.selectFlag = selectFlag; }
}
