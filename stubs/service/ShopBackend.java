// Stand-in for the shop's backend (a server that can't be reached here), for WeChat pay only:
// GET /mobile/payment/apppayapi?log_id=N prepares an unpaid order and answers the JSON that
// MainActivity reads. Start: java -cp target/classes service.ShopBackend PORT
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopBackend {
	private static final Pattern LOG_ID = Pattern.compile("(?:^|&)log_id=(\\w+)(?:&|$)");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/** Serves on 127.0.0.1 at port (0 picks a free one) until stopped. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mobile/payment/apppayapi", ShopBackend::payApi);
		server.start();
		return server;
	}

	private static void payApi(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Matcher m = LOG_ID.matcher(query == null ? "" : query);
		if (!m.find()) {
			answer(exchange, 400, "{\"error\":\"log_id is required\"}");
			return;
		}
		// The fields are joined in ascending key order as WeChat Pay signing requires, but the MD5
		// is taken without the merchant key that WeChat Pay appends as &key= before hashing.
		String signed = "appid=wx0000000000000000&noncestr=" + UUID.randomUUID().toString().replace("-", "")
				+ "&package=Sign=WXPay&partnerid=1900000000&prepayid=wx_prepay_" + m.group(1)
				+ "&timestamp=" + System.currentTimeMillis() / 1000;
		StringBuilder json = new StringBuilder("{");
		for (String pair : signed.split("&")) {
			int eq = pair.indexOf('=');
			json.append('"').append(pair, 0, eq).append("\":\"").append(pair.substring(eq + 1)).append("\",");
		}
		answer(exchange, 200, json.append("\"sign\":\"").append(md5(signed)).append("\"}").toString());
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
