/*
 * Stand-in for the shop's server: stores uploaded images and serves them under /upload/, records
 * share statistics, offers stubs/server/update.json to an app with a lower versionCode.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

	private static final Pattern PART = Pattern.compile("(?s)name=\"(\\w+)\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n");

	public final List<String> statistics = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final String base;

	public ShopServer(int port) throws IOException {
		base = "http://localhost:" + port + "/upload/";
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/fileUpload/fileUpload.html", this::upload);
		server.createContext("/upload/", ex -> answer(ex, uploads.get(ex.getRequestURI().getPath().substring(8))));
		server.createContext("/share/statistic.html", ex -> {
			statistics.add(form(ex).get("channel"));
			answer(ex, "{\"success\":true}");
		});
		server.createContext("/appUpdate/checkUpdate.html", this::checkUpdate);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new ShopServer(Integer.parseInt(args[0]));
	}

	/** Multipart memberId, imgFile, fileDis, fileSize: stores imgFile under memberId. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		for (String part : body.split("--" + type.replaceAll(".*boundary=", ""))) {
			Matcher m = PART.matcher(part);
			if (m.find()) {
				fields.put(m.group(1), part.substring(m.end(), part.length() - 2));
				fields.put(m.group(1) + ".name", m.group(2));
			}
		}
		String image = fields.get("imgFile");
		if (fields.get("imgFile.name") == null || image.isEmpty()) {
			answer(ex, "{\"success\":false,\"errorType\":\"noFile\"}");
			return;
		}
		String name = (fields.get("memberId") + "_" + uploads.size() + "_" + fields.get("imgFile.name"))
				.replaceAll("[^\\w.]", "_");
		uploads.put(name, image.getBytes(StandardCharsets.ISO_8859_1));
		answer(ex, "{\"success\":true,\"url\":\"" + base + name + "\"}");
	}

	private void checkUpdate(HttpExchange ex) throws IOException {
		String update = Files.readString(Paths.get("stubs/server/update.json"));
		int newest = Integer.parseInt(update.replaceAll("(?s).*\"versionCode\":(\\d+).*", "$1"));
		answer(ex, newest > Integer.parseInt(form(ex).getOrDefault("versionCode", "0"))
				? update.replaceFirst("\\{", "{\"success\":true,")
				: "{\"success\":false,\"errorType\":\"noUpdate\"}");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[kv.length - 1], "UTF-8"));
		}
		return fields;
	}

	private static void answer(HttpExchange ex, String json) throws IOException {
		answer(ex, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange ex, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			ex.getResponseBody().write(bytes);
		}
		ex.close();
	}
}
