/*
 * Stand-in for the shop's server, which can't be had here. From the project's root:
 * java stubs/server/shop/ShopServer.java 8090   (the port of server_url in res/values/strings.xml)
 * It stores uploaded images and serves them under /upload/, records share statistics and offers
 * stubs/server/update.properties to an app whose versionCode is below the one there.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShopServer {

	private static final String LATIN = "ISO-8859-1";

	public final List<String> statistics = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final String base;
	private final HttpServer server;

	public ShopServer(int port) throws IOException {
		base = "http://localhost:" + port;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/fileUpload/fileUpload.html", this::upload);
		server.createContext("/upload/", this::download);
		server.createContext("/share/statistic.html", this::statistic);
		server.createContext("/appUpdate/checkUpdate.html", this::checkUpdate);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new ShopServer(Integer.parseInt(args[0]));
		System.out.println("shop server stand-in on port " + args[0]);
	}

	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), LATIN);
		Map<String, String> fields = new HashMap<>();
		String fileName = null;
		if (type != null && type.contains("boundary=")) {
			for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
				int end = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (end < 0 || name < 0 || name > end) {
					continue;
				}
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				fields.put(key, part.substring(end + 4, part.length() - 2));
				int file = part.indexOf("filename=\"");
				if (key.equals("imgFile") && file >= 0 && file < end) {
					fileName = part.substring(file + 10, part.indexOf('"', file + 10));
				}
			}
		}
		String image = fields.get("imgFile");
		if (fileName == null || image == null || image.isEmpty()) {
			answer(ex, "{\"success\":false,\"errorType\":\"noFile\"}");
			return;
		}
		String memberId = new String(fields.getOrDefault("memberId", "").getBytes(LATIN), StandardCharsets.UTF_8);
		String stored = memberId.replaceAll("\\W", "_") + "_"
				+ uploads.size() + "_" + fileName.replaceAll("[^\\w.]", "_");
		uploads.put(stored, image.getBytes(LATIN));
		answer(ex, "{\"success\":true,\"url\":\"" + base + "/upload/" + stored + "\"}");
	}

	private void download(HttpExchange ex) throws IOException {
		byte[] image = uploads.get(ex.getRequestURI().getPath().substring("/upload/".length()));
		ex.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
		if (image != null) {
			ex.getResponseBody().write(image);
		}
		ex.close();
	}

	private void statistic(HttpExchange ex) throws IOException {
		statistics.add(form(ex).getOrDefault("channel", ""));
		answer(ex, "{\"success\":true}");
	}

	private void checkUpdate(HttpExchange ex) throws IOException {
		Properties update = new Properties();
		try (Reader in = new InputStreamReader(Files.newInputStream(
				Paths.get("stubs/server/update.properties")), StandardCharsets.UTF_8)) {
			update.load(in);
		}
		String appVersion = form(ex).getOrDefault("versionCode", "0");
		if (Integer.parseInt(update.getProperty("versionCode")) <= Integer.parseInt(appVersion)) {
			answer(ex, "{\"success\":false,\"errorType\":\"noUpdate\"}");
			return;
		}
		StringBuilder json = new StringBuilder("{\"success\":true");
		for (String key : update.stringPropertyNames()) {
			json.append(",\"").append(key).append("\":\"")
					.append(update.getProperty(key).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		answer(ex, json.append('}').toString());
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return fields;
	}

	private static void answer(HttpExchange ex, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
