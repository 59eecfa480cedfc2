/*
 * Stand-in for the Wi-Fi dash camera (a device these machines lack). It answers on 127.0.0.1 every
 * command that HttpUtils builds and keeps real state: a card folder of files, recording on or off,
 * its Wi-Fi name and password, the clock and each setting's last value.
 *
 * Settings (JVM system properties): camera.url (its port is the HTTP port), camera.port (the TCP
 * port of the pushed messages), camera.card (the card folder; files are made there when it has
 * none). Alone: java -cp target/classes standin.CameraStandIn, then type a number to push it.
 *
 * The reply form, which x1.Studio.Xml.ParseXml reads:
 *   a command:  <?xml version="1.0" encoding="UTF-8"?>
 *               <Function><Cmd>N</Cmd><Status>S</Status><String>T</String></Function>
 *               Status is a number: the value asked for, or the result (0 done, below 0 refused);
 *               String, where a command answers with text.
 *   3015:       <List><File><Name>F</Name><Path>A:\CARDV\MOVIE\F</Path><Size>bytes</Size>
 *               <Time>yyyy/MM/dd HH:mm:ss</Time></File>...</List>
 *               Videos lie in CARDV\MOVIE, photos (.JPG) in CARDV\PHOTO, one-key photos in
 *               CARDV\PHOTO\ONEKEY (3041 names that folder) and locked videos in CARDV\RO.
 *   pushed:     the command form on one line, Cmd 3020, on the one TCP connection the app opens.
 *   A file:     GET /CARDV/PHOTO/F (the card path less "A:\", "\" turned into "/") gives its bytes,
 *               and with ?custom=1&cmd=4001 a JPEG thumbnail.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraStandIn {
	public static final String MODEL = "ZXKJ518";
	public static final String ONE_KEY_FOLDER = "A:\\CARDV\\PHOTO\\ONEKEY";

	public final File card;
	public volatile boolean recording = false;
	public volatile String ssid = "JACMotors-CAM";
	public volatile String password = "12345678";
	public volatile String date;
	public volatile String time;
	public volatile boolean wifiRestarted = false;
	/** Pause after each 64 KiB of a file sent, so that a transfer can be watched or cancelled. */
	public volatile long chunkPauseMillis = 0;
	/** Last par of each setting command, by command number. */
	public final Map<Integer, Integer> settings = new HashMap<Integer, Integer>();

	private final HttpServer http;
	private final ServerSocket push;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	public CameraStandIn(File card, int httpPort, int tcpPort) throws IOException {
		this.card = card;
		if (!new File(card, "CARDV").exists()) {
			makeCard();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 16);
		http.createContext("/", this::handle);
		http.start();
		push = new ServerSocket(tcpPort, 4, java.net.InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!push.isClosed()) {
				try {
					clients.add(push.accept());
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts the camera on the settings' ports and card folder. */
	public static CameraStandIn fromSettings() throws IOException {
		int httpPort = URI.create(System.getProperty("camera.url", "http://127.0.0.1:18254/")).getPort();
		int tcpPort = Integer.getInteger("camera.port", 18256);
		File card = new File(System.getProperty("camera.card", "target/camera-card"));
		return new CameraStandIn(card, httpPort, tcpPort);
	}

	public static void main(String[] args) throws Exception {
		CameraStandIn camera = fromSettings();
		System.out.println("camera stand-in: " + camera.card.getAbsolutePath() + "; type a number to push it");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().matches("-?\\d+")) {
				camera.push(Integer.parseInt(line.trim()));
			}
		}
		Thread.currentThread().join();
	}

	public void stop() {
		http.stop(0);
		try {
			push.close();
			for (Socket client : clients) {
				client.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** Writes a pushed message (1 start recording, 2 stop, 3 or 6 link lost, -34 offline photos). */
	public void push(int status) throws IOException {
		for (Socket client : clients) {
			try {
				OutputStream out = client.getOutputStream();
				out.write((reply(3020, status, null).replace("\n", "") + "\n").getBytes("UTF-8"));
				out.flush();
			} catch (IOException e) {
				clients.remove(client);
			}
		}
	}

	public boolean hasClient() {
		return !clients.isEmpty();
	}

	/** The card file that a card path ("A:\CARDV\...") names. */
	public File file(String cardPath) {
		return new File(card, cardPath.substring(3).replace('\\', '/'));
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "text/xml";
		if (path.isEmpty() && query.containsKey("cmd")) {
			body = command(Integer.parseInt(query.get("cmd")), query.get("par"), query.get("str")).getBytes("UTF-8");
		} else {
			File file = new File(card, path);
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = "4001".equals(query.get("cmd")) ? thumbnail(file) : Files.readAllBytes(file.toPath());
			type = "4001".equals(query.get("cmd")) || path.toUpperCase().endsWith(".JPG") ? "image/jpeg" : "video/quicktime";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int off = 0; off < body.length; off += 65536) {
				out.write(body, off, Math.min(65536, body.length - off));
				out.flush();
				if (chunkPauseMillis > 0) {
					Thread.sleep(chunkPauseMillis);
				}
			}
		} catch (InterruptedException | IOException e) {
			// the app closed the transfer
		}
		exchange.close();
	}

	private synchronized String command(int cmd, String par, String str) {
		switch (cmd) {
		case 3039:
			return reply(cmd, 0, MODEL);
		case 2016:
			return reply(cmd, recording ? 1 : 0, null);
		case 2024:
			return reply(cmd, recording ? 2 : 0, null);
		case 2001:
			recording = "1".equals(par);
			return reply(cmd, 0, null);
		case 8002:
			return reply(cmd, files("CARDV/PHOTO/ONEKEY").size(), null);
		case 3041:
			return reply(cmd, 0, ONE_KEY_FOLDER);
		case 3015:
			return fileList();
		case 4003:
			if (str == null || !str.startsWith("A:\\") || !file(str).isFile()) {
				return reply(cmd, -1, null);
			}
			if (str.toUpperCase().contains("\\RO\\")) {
				return reply(cmd, -4, null);
			}
			return reply(cmd, file(str).delete() ? 0 : -1, null);
		case 3003:
			if (str == null || str.isEmpty()) {
				return reply(cmd, -1, null);
			}
			ssid = str;
			return reply(cmd, 0, null);
		case 3004:
			if (str == null || str.length() < 8) {
				return reply(cmd, -1, null);
			}
			password = str;
			return reply(cmd, 0, null);
		case 3018:
			wifiRestarted = true;
			return reply(cmd, 0, null);
		case 3005:
			if (str == null || !str.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return reply(cmd, -1, null);
			}
			date = str;
			return reply(cmd, 0, null);
		case 3006:
			if (str == null || !str.matches("\\d{2}:\\d{2}:\\d{2}")) {
				return reply(cmd, -1, null);
			}
			time = str;
			return reply(cmd, 0, null);
		case 3036:
			return reply(cmd, 0, null);
		case 2005:
		case 3037:
		case 2011:
		case 3038:
		case 3009:
		case 3008:
			if (par == null || !par.matches("\\d+")) {
				return reply(cmd, -1, null);
			}
			settings.put(cmd, Integer.parseInt(par));
			return reply(cmd, 0, null);
		default:
			return reply(cmd, -256, null);
		}
	}

	private static String reply(int cmd, int status, String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Function><Cmd>" + cmd + "</Cmd><Status>" + status
				+ "</Status>" + (text == null ? "" : "<String>" + text + "</String>") + "</Function>";
	}

	private String fileList() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<List>");
		for (String folder : new String[] { "CARDV/MOVIE", "CARDV/PHOTO", "CARDV/PHOTO/ONEKEY", "CARDV/RO" }) {
			for (File file : files(folder)) {
				xml.append("<File><Name>").append(file.getName()).append("</Name><Path>A:\\")
						.append(folder.replace('/', '\\')).append('\\').append(file.getName())
						.append("</Path><Size>").append(file.length()).append("</Size><Time>")
						.append(format.format(new Date(file.lastModified()))).append("</Time></File>");
			}
		}
		return xml.append("</List>").toString();
	}

	private List<File> files(String folder) {
		List<File> list = new ArrayList<File>();
		File[] files = new File(card, folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					list.add(file);
				}
			}
		}
		list.sort((a, b) -> a.getName().compareTo(b.getName()));
		return list;
	}

	private static byte[] thumbnail(File file) throws IOException {
		BufferedImage image = file.getName().toUpperCase().endsWith(".JPG") ? ImageIO.read(file) : null;
		BufferedImage thumb = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		if (image != null) {
			g.drawImage(image, 0, 0, 160, 90, null);
		} else {
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, 160, 90);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}

	/** A card with a few recordings and photos: plain pictures, and videos of made-up bytes. */
	private void makeCard() throws IOException {
		String[][] photos = { { "CARDV/PHOTO/2026_1201_080000_001.JPG", "0AB2FB" },
				{ "CARDV/PHOTO/2026_1201_081500_002.JPG", "2E9D4A" },
				{ "CARDV/PHOTO/ONEKEY/2026_1201_090000_003.JPG", "F57C00" },
				{ "CARDV/PHOTO/ONEKEY/2026_1201_090100_004.JPG", "D32F2F" } };
		for (String[] photo : photos) {
			BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(Integer.parseInt(photo[1], 16)));
			g.fillRect(0, 0, 320, 180);
			g.dispose();
			File file = new File(card, photo[0]);
			file.getParentFile().mkdirs();
			ImageIO.write(image, "jpg", file);
		}
		String[] videos = { "CARDV/MOVIE/2026_1201_080000_005.MOV", "CARDV/MOVIE/2026_1201_083000_006.MOV",
				"CARDV/RO/2026_1201_084500_007.MOV" };
		for (int i = 0; i < videos.length; i++) {
			File file = new File(card, videos[i]);
			file.getParentFile().mkdirs();
			byte[] bytes = new byte[(i + 1) * 1536 * 1024];
			for (int j = 0; j < bytes.length; j++) {
				bytes[j] = (byte) (j * 31 + i);
			}
			Files.write(file.toPath(), bytes);
		}
	}
}
