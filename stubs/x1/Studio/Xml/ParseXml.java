/*
 * Stand-in for the camera maker's reply parser (outside code that no registry serves).
 * It reads the reply form that the stand-in camera (standin.CameraStandIn) writes down.
 */
package x1.Studio.Xml;

import com.Branomex.JACMotors.vo.SDCardFileEntity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ParseXml {

	/** The Status of a reply; -1 for an empty or unreadable one. */
	public int readStringXmlOut(String xml) {
		try {
			return Integer.parseInt(text(parse(xml).getDocumentElement(), "Status").trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** The String of a reply; null when it has none or cannot be read. */
	public String readStringXmlOutString(String xml) {
		try {
			return text(parse(xml).getDocumentElement(), "String");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The card's files by kind: "videoList", "imageList" (.JPG) and "lockedList" (the RO folder).
	 */
	public Map<String, ArrayList<SDCardFileEntity>> readDownLoadFileFromXml(String xml) {
		Map<String, ArrayList<SDCardFileEntity>> map = new HashMap<String, ArrayList<SDCardFileEntity>>();
		map.put("videoList", new ArrayList<SDCardFileEntity>());
		map.put("imageList", new ArrayList<SDCardFileEntity>());
		map.put("lockedList", new ArrayList<SDCardFileEntity>());
		try {
			NodeList files = parse(xml).getElementsByTagName("File");
			for (int i = 0; i < files.getLength(); i++) {
				Element file = (Element) files.item(i);
				SDCardFileEntity entity = new SDCardFileEntity();
				entity.setName(text(file, "Name"));
				entity.setPath(text(file, "Path"));
				entity.setSize(text(file, "Size"));
				entity.setTime(text(file, "Time"));
				entity.setTimecode(text(file, "Time"));
				String path = entity.getPath().toUpperCase();
				if (path.contains("\\RO\\")) {
					map.get("lockedList").add(entity);
				} else if (path.endsWith(".JPG")) {
					map.get("imageList").add(entity);
				} else {
					map.get("videoList").add(entity);
				}
			}
		} catch (Exception e) {
			// an unreadable list gives empty lists
		}
		return map;
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
