package com.Branomex.JACMotors.vo;

/**
 * One option of a camera setting: its name and whether it is the one selected.
 */
public class GraphicItem {
	private String name;
	private boolean select = false;

	public GraphicItem(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
