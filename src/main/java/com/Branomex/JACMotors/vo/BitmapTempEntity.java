package com.Branomex.JACMotors.vo;

/**
 * The name, path and type of a gallery file, handed to the listeners that open it.
 */
public class BitmapTempEntity {
	private String fileName;
	private String filePath;
	private int type;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}
