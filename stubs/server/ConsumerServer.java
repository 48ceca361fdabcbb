/*
 * Stand-in for the company server, which can't be had here; not part of the app. It takes the
 * app's consumer update (a form-encoded POST: "json" the consumer, "photo" the photo in Base64),
 * stores the consumer under its id as consumer-<id>.json and the photo beside it as
 * consumer-<id>.photo, and answers "success"; a request with no consumer JSON gets 400 "failure".
 * Start by hand: java stubs/server/ConsumerServer.java PORT FOLDER
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ConsumerServer {

	static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"/\\\\]*)\"");

	public final HttpServer http;
	final File folder;

	public ConsumerServer(int port, File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/consumer/update", this::update);
		http.start();
	}

	void update(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String json = form.get("json");
		Matcher id = ID.matcher(json == null ? "" : json);
		boolean ok = id.find();
		if (ok) {
			Files.writeString(new File(folder, "consumer-" + id.group(1) + ".json").toPath(), json);
			if (form.containsKey("photo"))
				Files.write(new File(folder, "consumer-" + id.group(1) + ".photo").toPath(),
						Base64.getDecoder().decode(form.get("photo")));
		}
		byte[] answer = (ok ? "success" : "failure: no consumer JSON").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		folder.mkdirs();
		new ConsumerServer(Integer.parseInt(args[0]), folder);
	}
}
