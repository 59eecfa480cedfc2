package com.Branomex.JACMotors.util;

import com.Branomex.JACMotors.vo.GraphicItem;

import java.util.ArrayList;

/**
 * State shared by the screens: the gallery's selection, the refresh flags, and the option lists of
 * the camera's settings. Each list is in the order of the camera's values, since a setting screen
 * sends the tapped row; a _cn or _tw list holds the same options, named for that locale.
 */
public class Commend {

	/** File names selected in the gallery. */
	public static ArrayList<String> deleteFileList = new ArrayList<String>();

	/** Set when a download added a file to the local folders, so that their page reloads. */
	public static boolean fresh_Local_Image = false;
	public static boolean fresh_Local_Video = false;
	public static boolean fresh_Local_Locked = false;

	/** setExposure: par 0 to 4. */
	public static ArrayList<GraphicItem> HS_Exposure = items("-2.0", "-1.0", "0.0", "+1.0", "+2.0");
	/** setFrequency: par 0 and 1. */
	public static ArrayList<GraphicItem> HS_Ligntlv = items("50Hz", "60Hz");
	/** SetGSensor: 0 off, 1 high, 2 middle, 3 low. */
	public static ArrayList<GraphicItem> HS_Gsensor = items("Off", "High", "Middle", "Low");
	public static ArrayList<GraphicItem> HS_Gsensor_cn = items("关闭", "高", "中", "低");
	public static ArrayList<GraphicItem> HS_Gsensor_tw = items("關閉", "高", "中", "低");
	/** setStopCar: 0 off, 1 on. */
	public static ArrayList<GraphicItem> HS_StopCarlook = items("Off", "On");
	public static ArrayList<GraphicItem> HS_StopCarlook_cn = items("关闭", "开启");
	public static ArrayList<GraphicItem> HS_StopCarlook_tw = items("關閉", "開啟");
	/** setTVType: 0 NTSC, 1 PAL. */
	public static ArrayList<GraphicItem> HS_TVtype = items("NTSC", "PAL");
	/** SetLanguage: DeviceLanguage sends rows 0, 1 and 2 as 6, 7 and 0 (0 is English). */
	public static ArrayList<GraphicItem> Language = items("Português", "Español", "English");
	public static ArrayList<GraphicItem> Language_cn = items("葡萄牙语", "西班牙语", "英语");
	public static ArrayList<GraphicItem> Language_tw = items("葡萄牙語", "西班牙語", "英語");

	private static ArrayList<GraphicItem> items(String... names) {
		ArrayList<GraphicItem> list = new ArrayList<GraphicItem>();
		for (String name : names) {
			list.add(new GraphicItem(name));
		}
		return list;
	}
}
