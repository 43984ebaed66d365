// Replacement for the app's server, which can't be had: a small working server (Java's
// com.sun.net.httpserver on 127.0.0.1:80) that answers every path the app reads, computed from its
// own data (data.txt beside this file) and the request's parameters, and keeps what the app posts
// until start() is called again. stubs/hosts maps the app's host names here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class MoongoryServer {
	static final String MEDIA = "http://www.media-host.example";
	/** How near "near" is, in kilometres. */
	static final double NEAR_KM = 30;

	final List<Map<String, String>> records = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>();

	final File data;

	MoongoryServer(File data) throws IOException {
		this.data = data;
		load();
	}

	/** Forgets what was posted: the records are data.txt's again. */
	synchronized void load() throws IOException {
		records.clear();
		uploads.clear();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Map<String, String> record = new LinkedHashMap<>();
			record.put("kind", parts[0]);
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			records.add(record);
		}
	}

	/**
	 * Starts the server, or where this JVM runs one already, gives it data.txt's records again, so
	 * that each test starts from them; returns at once. The running server's load() is kept as a
	 * Runnable in the system properties, which every class loader of the JVM sees.
	 */
	public static synchronized void start() throws IOException {
		Object running = System.getProperties().get("moongory.server.load");
		if (running != null) {
			((Runnable) running).run();
			return;
		}
		MoongoryServer app = new MoongoryServer(new File(System.getProperty("moongory.server.data", "stubs/server/data.txt")));
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		System.getProperties().put("moongory.server.load", (Runnable) () -> {
			try {
				app.load();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		http.createContext("/", exchange -> {
			try {
				app.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				app.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Moongory server replacement on 127.0.0.1:80");
	}

	// ---- requests

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String name = path.substring(path.lastIndexOf('/') + 1);
		String xml;
		switch (name) {
			case "app_get_moongori_main.asp": xml = main(); break;
			case "app_get_search_all_list.asp": xml = searchAll(q); break;
			case "app_get_all_shopping_list.asp": xml = shopping(q); break;
			case "app_getMapPopuplist4XML.asp": xml = detailMap(q); break;
			case "app_getMapPopuplist4XML2.asp": xml = markers(near(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")), typeOfTab(q.get("cat")))); break;
			case "app_get_popuplist1.asp": xml = popuplist(q); break;
			case "app_get_category_list_do.asp":
			case "app_get_category_list_thema.asp": xml = categories(q); break;
			case "app_get_search_list2.asp": xml = searchList(q); break;
			case "app_get_detail_view2.asp": xml = list("videos", "video", find("video", "num", q.get("num")), "subject", "content", "url"); break;
			case "app_get_talk_list.asp": xml = list("talks", "talk", find("talk", "num", q.get("num")), "title", "name", "date", "ref", "step", "re_level", "content"); break;
			case "app_get_talk_view.asp": xml = talkView(q); break;
			case "app_set_talk_write.asp": xml = talkWrite(q); break;
			case "app_get_view.asp": xml = qrcodeView(q); break;
			case "app_get_open_qrcode.asp": xml = openQRCodes(); break;
			case "iphone_upload.asp": send(exchange, 200, "text/xml", upload(exchange).getBytes(StandardCharsets.UTF_8)); return;
			case "app_set_insert_qrcode.asp": xml = insertQRCode(q); break;
			case "app_set_view_comment_proc.asp": xml = insertReply(q); break;
			case "detail_view_mobileweb.asp": send(exchange, 200, "text/html; charset=utf-8", detailPage(q).getBytes(StandardCharsets.UTF_8)); return;
			default: file(exchange, path); return;
		}
		if (xml == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			q.put(pair.substring(0, eq), value);
			// a parameter string sent encoded inside num, e.g. "101&cat=2", counts as parameters
			if (pair.startsWith("num=") && value.contains("&")) {
				q.put("num", value.substring(0, value.indexOf('&')));
				q.putAll(query(value.substring(value.indexOf('&') + 1)));
			}
		}
		return q;
	}

	void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- data

	synchronized List<Map<String, String>> find(String kind, Predicate<Map<String, String>> match) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : records) {
			if (r.get("kind").equals(kind) && match.test(r)) found.add(r);
		}
		return found;
	}

	List<Map<String, String>> find(String kind, String key, String value) {
		return find(kind, r -> r.get(key).equals(value));
	}

	synchronized void add(Map<String, String> record) {
		records.add(record);
	}

	Map<String, String> place(String num) {
		List<Map<String, String>> found = find("place", "num", String.valueOf(num));
		return found.isEmpty() ? null : found.get(0);
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Places of the given type (any type when null) within NEAR_KM of the point, nearest first. */
	List<Map<String, String>> near(double lat, double lon, String type) {
		List<Map<String, String>> found = find("place", p -> (type == null || p.get("type").equals(type))
				&& km(lat, lon, Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude"))) <= NEAR_KM);
		found.sort((a, b) -> Double.compare(
				km(lat, lon, Double.parseDouble(a.get("latitude")), Double.parseDouble(a.get("longitude"))),
				km(lat, lon, Double.parseDouble(b.get("latitude")), Double.parseDouble(b.get("longitude")))));
		return found;
	}

	/** The map tabs F (food), L (lodging) and C (content) show these place types. */
	static String typeOfTab(String tab) {
		return "L".equals(tab) ? "S" : tab;
	}

	/** Whether a place is filed under parent/big/middle/small; an empty small matches any. */
	static boolean inCategory(Map<String, String> place, String parent, String big, String middle, String small) {
		for (String cat : place.get("cats").split(",")) {
			String[] c = cat.split("/");
			if (c.length == 4 && c[0].equals(parent) && c[1].equals(big) && c[2].equals(middle) && (small.isEmpty() || c[3].equals(small))) return true;
		}
		return false;
	}

	// ---- answers

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String fields(Map<String, String> r, String... tags) {
		StringBuilder b = new StringBuilder();
		for (String tag : tags) {
			int eq = tag.indexOf('=');
			String name = eq < 0 ? tag : tag.substring(0, eq);
			b.append('<').append(name).append('>').append(esc(r.get(eq < 0 ? tag : tag.substring(eq + 1)))).append("</").append(name).append('>');
		}
		return b.toString();
	}

	/** Each record as <recordTag>, with the named fields; "tag=key" answers field key under tag. */
	static String list(String root, String recordTag, List<Map<String, String>> rs, String... tags) {
		StringBuilder b = new StringBuilder("<" + root + ">");
		for (Map<String, String> r : rs) {
			b.append('<').append(recordTag).append('>').append(fields(r, tags)).append("</").append(recordTag).append('>');
		}
		return b.append("</").append(root).append('>').toString();
	}

	static final String[] PLACE_TAGS = { "subject", "place", "number=num", "image", "point_item", "type", "busiType", "thema", "upso",
			"detailUrl", "latitude", "longitude", "tel", "content" };

	String main() {
		List<Map<String, String>> open = find("qrcode", "open", "Y");
		open.sort((a, b) -> Integer.parseInt(b.get("seqno")) - Integer.parseInt(a.get("seqno")));
		return "<main>" + list("qrcode_list", "qrcode_item", open, "seqno", "num", "qrcode", "id", "date", "title", "url=image")
				+ list("notice_list", "notice_item", find("notice", r -> true), "num", "title", "date", "url")
				+ list("thema_list", "thema_item", find("thema", r -> true), "num", "title", "image") + "</main>";
	}

	String searchAll(Map<String, String> q) {
		List<Map<String, String>> found;
		if (q.containsKey("kw")) {
			String kw = q.get("kw").toLowerCase();
			found = find("place", p -> (p.get("subject") + " " + p.get("place") + " " + p.get("content")).toLowerCase().contains(kw));
		} else {
			found = near(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("logitude")), null);
		}
		for (Map<String, String> p : found) {
			p.put("detailUrl", "http://m.contentserver.example/detail_view_mobileweb.asp?num=" + p.get("num"));
		}
		return list("search", "item", found, PLACE_TAGS);
	}

	String shopping(Map<String, String> q) {
		Map<String, String> content = place(q.get("num"));
		if (content == null) return "<shops/>";
		return list("shops", "item", near(Double.parseDouble(content.get("latitude")), Double.parseDouble(content.get("longitude")), "SP"),
				"subject", "number=num", "latitude", "longitude", "place", "mp3", "tel", "image", "content");
	}

	/** Markers: <marker lat lng num stype/> then the place's fields, per place. */
	String markers(List<Map<String, String>> rs) {
		StringBuilder b = new StringBuilder("<markers>");
		for (Map<String, String> r : rs) {
			b.append("<place><marker lat=\"").append(r.get("latitude")).append("\" lng=\"").append(r.get("longitude"))
					.append("\" num=\"").append(r.get("num")).append("\" stype=\"point\"/>")
					.append(fields(r, "subject", "addr=place", "mp3", "tel", "infoImage=image", "infoContent=content", "busiType", "thema", "upso", "info_num"))
					.append("</place>");
		}
		return b.append("</markers>").toString();
	}

	String detailMap(Map<String, String> q) {
		Map<String, String> content = place(q.get("contentNum"));
		if (content == null) return "<markers/>";
		if (q.containsKey("cat")) {
			return markers(near(Double.parseDouble(content.get("latitude")), Double.parseDouble(content.get("longitude")), typeOfTab(q.get("cat"))));
		}
		// the content itself, then its photo points, which open the content at that info_num
		List<Map<String, String>> points = new ArrayList<>();
		Map<String, String> self = new HashMap<>(content);
		self.put("info_num", "");
		points.add(self);
		for (Map<String, String> photo : find("photo", "num", content.get("num"))) {
			Map<String, String> point = new HashMap<>(content);
			point.putAll(photo);
			points.add(point);
		}
		return markers(points);
	}

	String popuplist(Map<String, String> q) {
		Map<String, String> content = place(q.get("num"));
		if (content == null) return "<popuplist/>";
		String cat = q.getOrDefault("cat", "");
		List<Map<String, String>> photos = find("photo", p -> p.get("num").equals(content.get("num")) && (cat.isEmpty() || p.get("cat").equals(cat)));
		List<Map<String, String>> subcats = find("subcat", "num", content.get("num"));
		for (Map<String, String> s : subcats) {
			s.put("param", "&cat=" + s.get("sub_num"));
		}
		return "<popuplist>" + list("photos", "photo", photos, "subject", "content", "info_num", "image", "small_image")
				+ list("sub_categories", "sub_category", subcats, "sub_category_name=name", "sub_category_num=sub_num", "sub_category_param=param")
				+ fields(content, "address=place", "tel", "detail_copyright=copyright") + "<media_count>" + find("video", "num", content.get("num")).size()
				+ "</media_count>" + fields(content, "content_type") + "</popuplist>";
	}

	String categories(Map<String, String> q) {
		String big = q.get("big");
		String parent = "8".equals(big) ? "2" : "1";
		String middle = q.get("middle");
		List<Map<String, String>> items = find("category", c -> c.get("parent").equals(parent) && c.get("big").equals(big)
				&& (middle == null ? !c.get("middle").equals("0") && c.get("small").equals("0") : c.get("middle").equals(middle) && !c.get("small").equals("0")));
		for (Map<String, String> c : items) {
			String small = c.get("small").equals("0") ? "" : c.get("small");
			c.put("count", String.valueOf(find("place", p -> inCategory(p, parent, big, c.get("middle"), small)).size()));
		}
		return "<categories>" + list("items", "item", items, "big", "middle", "small", "name", "count")
				+ list("banners", "banner", find("banner", "big", big), "image", "url", "num") + "</categories>";
	}

	String searchList(Map<String, String> q) {
		return list("search", "item", find("place", p -> inCategory(p, q.get("parent"), q.get("big"), q.get("middle"), q.get("small"))),
				"subject", "place", "number=num", "image", "point_item");
	}

	String talkView(Map<String, String> q) {
		return list("talks", "talk", find("talk", t -> t.get("num").equals(q.get("num")) && t.get("ref").equals(q.get("ref"))
				&& t.get("step").equals(q.get("step")) && t.get("re_level").equals(q.get("re_level"))), "title", "name", "date", "content");
	}

	String talkWrite(Map<String, String> q) {
		Map<String, String> talk = new LinkedHashMap<>();
		talk.put("kind", "talk");
		for (String key : Arrays.asList("num", "title", "name", "content", "password")) {
			talk.put(key, q.getOrDefault(key, ""));
		}
		talk.put("ref", String.valueOf(find("talk", "num", talk.get("num")).size() + 1));
		talk.put("step", "0");
		talk.put("re_level", "0");
		talk.put("date", LocalDate.now().toString());
		add(talk);
		return "<result>ok</result>";
	}

	String qrcodeView(Map<String, String> q) {
		List<Map<String, String>> found = find("qrcode", r -> r.get("id").equals(q.get("id")) && r.get("qrcode").equals(q.get("qrcode")));
		if (found.isEmpty()) return "<qrcode/>";
		String qrcode = found.get(0).get("qrcode");
		StringBuilder b = new StringBuilder("<qrcode>" + fields(found.get(0), "title"));
		for (Map<String, String> item : find("qritem", "qrcode", qrcode)) {
			String type = item.get("type");
			b.append('<').append(type).append("_item>");
			if (!type.equals("image") && !type.equals("movie")) b.append(fields(item, type + "_item_text=text"));
			b.append(fields(item, type + "_item_content=content")).append("</").append(type).append("_item>");
		}
		b.append(list("replies", "reply_item", find("reply", "qrcode", qrcode), "reply_item_id=id", "reply_item_date=date", "reply_item_comment=comment"));
		return b.append("</qrcode>").toString();
	}

	String openQRCodes() {
		return list("qrcodes", "item", find("qrcode", "open", "Y"), "id", "seqno", "title", "qrcode", "url=image", "content", "DirectURL=direct");
	}

	String upload(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// the part's bytes lie between the blank line after its headers and the closing boundary
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.lastIndexOf("\r\n--");
		String name;
		synchronized (this) {
			name = "upload" + (uploads.size() + 1) + ".jpg";
			uploads.put("/upload/" + name, Arrays.copyOfRange(body, start, end));
		}
		// the caller keeps what stands from 2 characters after the first '=' to 3 before the end
		return "<result url=\"" + name + "\"/>";
	}

	synchronized String insertQRCode(Map<String, String> q) {
		int seqno = find("qrcode", r -> true).size() + 1;
		String code = String.format("Q%04d", seqno);
		Map<String, String> qr = new LinkedHashMap<>();
		qr.put("kind", "qrcode");
		qr.put("seqno", String.valueOf(seqno));
		qr.put("num", String.valueOf(seqno));
		qr.put("id", q.getOrDefault("userId", ""));
		qr.put("qrcode", code);
		qr.put("title", q.getOrDefault("qrCodeTitle", ""));
		qr.put("date", LocalDate.now().toString());
		qr.put("open", q.getOrDefault("qrCodeOpenYn", "Y"));
		qr.put("gubun", q.getOrDefault("qrCodeGubun", ""));
		qr.put("content", q.getOrDefault("contentTitle", ""));
		qr.put("direct", "");
		qr.put("image", MEDIA + "/images/qr" + seqno + ".png");
		add(qr);
		addItem(code, "text", q.get("contentTitle"), q.get("contentText"));
		for (String key : Arrays.asList("image", "image2", "image3")) {
			if (q.getOrDefault(key, "").length() > 0) {
				addItem(code, "image", "", MEDIA + "/upload/" + q.get(key));
				if (key.equals("image")) qr.put("image", MEDIA + "/upload/" + q.get(key));
			}
		}
		if (q.containsKey("latitude")) {
			addItem(code, "location", q.get("contentTitle"),
					"http://kr.gugi.yahoo.com/ymap/map.php?p=qr&lon=" + q.get("longitude") + "&lat=" + q.get("latitude") + "&z=3");
		}
		return "<result><QRCodeURL>http://www.qrservice.example/qrcode/app_get_view.asp?id=" + esc(qr.get("id")) + "&amp;qrcode=" + code
				+ "</QRCodeURL></result>";
	}

	void addItem(String qrcode, String type, String text, String content) {
		Map<String, String> item = new LinkedHashMap<>();
		item.put("kind", "qritem");
		item.put("qrcode", qrcode);
		item.put("type", type);
		item.put("text", text == null ? "" : text);
		item.put("content", content == null ? "" : content);
		add(item);
	}

	String insertReply(Map<String, String> q) {
		Map<String, String> reply = new LinkedHashMap<>();
		reply.put("kind", "reply");
		reply.put("qrcode", q.getOrDefault("qrcode", ""));
		reply.put("id", q.getOrDefault("UserId", ""));
		reply.put("date", LocalDate.now().toString());
		reply.put("comment", q.getOrDefault("comment", ""));
		add(reply);
		return "<result>ok</result>";
	}

	String detailPage(Map<String, String> q) {
		Map<String, String> content = place(q.get("num"));
		if (content == null) return "<html><body>없는 컨텐츠입니다.</body></html>";
		String cat = q.getOrDefault("cat", "");
		String info = q.getOrDefault("info_num", "");
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + esc(content.get("subject")) + "</title></head><body>");
		b.append("<h1>").append(esc(content.get("subject"))).append("</h1><p>").append(esc(content.get("place")))
				.append(" <a href=\"tel:").append(esc(content.get("tel"))).append("\">").append(esc(content.get("tel"))).append("</a></p><p>")
				.append(esc(content.get("content"))).append("</p>");
		for (Map<String, String> photo : find("photo", p -> p.get("num").equals(content.get("num"))
				&& (cat.isEmpty() || p.get("cat").equals(cat)) && (info.isEmpty() || p.get("info_num").equals(info)))) {
			b.append("<h2>").append(esc(photo.get("subject"))).append("</h2><img src=\"").append(esc(photo.get("image"))).append("\"><p>")
					.append(esc(photo.get("content"))).append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	/** Uploaded pictures as sent; any other picture drawn in one colour from its name; mp3 bytes. */
	void file(HttpExchange exchange, String path) throws IOException {
		byte[] upload;
		synchronized (this) {
			upload = uploads.get(path);
		}
		if (upload != null) {
			send(exchange, 200, "image/jpeg", upload);
		} else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif")) {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f)));
			g.fillRect(0, 0, 64, 48);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			send(exchange, 200, "image/png", out.toByteArray());
		} else if (path.endsWith(".mp3")) {
			send(exchange, 200, "audio/mpeg", new byte[4096]);
		} else if (path.endsWith(".html") || path.endsWith(".mp4")) {
			send(exchange, 200, "text/html; charset=utf-8", ("<html><body>" + esc(path) + "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}
}
