/*
 * The handler dispatches every path under /images/ to sendImage and all other paths to
 * sendCommand. Body parameters are merged in after query parameters, so a key present in both
 * takes its value from the body.
 */
package de.dortaria.stubs.online;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online statistics server that de.dortaria.netcasting.OnlineManager talks to.
 * One HTTP address answers "?do=<command>&..." with the parameters of the query string and of the
 * form-encoded POST body merged; errors come as HTTP 200 with an ERROR element (plain text for the
 * text commands). OnlineStore does the work. It also serves the report images it names under
 * /images/. It listens on 127.0.0.1 only.
 *
 * Start: java -cp target/classes de.dortaria.stubs.online.OnlineServer [port] [data file]
 * (defaults: 8090 and stubs/online-data.xml).
 */
public class OnlineServer {
	private HttpServer server;
	private OnlineStore store;

	public OnlineServer(int port, File dataFile) throws Exception {
		store = new OnlineStore(dataFile);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.setImageBase("http://127.0.0.1:" + getPort() + "/images/");
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().startsWith("/images/")) {
					sendImage(exchange);
				} else {
					sendCommand(exchange);
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void sendCommand(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		addParams(exchange.getRequestURI().getRawQuery(), params);
		addParams(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), params);
		String reply;
		try {
			reply = store.handle(params);
		} catch (Exception e) {
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			reply = OnlineStore.isTextCommand(params.get("do")) ? message : store.error(message);
		}
		send(exchange, reply.getBytes("UTF-8"), reply.startsWith("<?xml") ? "text/xml; charset=UTF-8"
				: "text/plain; charset=UTF-8");
	}

	/** Draws a report banner: "header-<game>.png" shows the game, "footer-<game>.png" the server. */
	private void sendImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		String text = store.imageText(name);
		if (text == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(600, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(name.startsWith("header") ? new Color(0, 70, 140) : new Color(90, 90, 90));
		g.fillRect(0, 0, 600, 40);
		g.setColor(Color.WHITE);
		g.drawString(text, 10, 25);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(exchange, out.toByteArray(), "image/png");
	}

	private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void addParams(String encoded, Map<String, String> params) throws IOException {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File data = new File(args.length > 1 ? args[1] : "stubs/online-data.xml");
		OnlineServer server = new OnlineServer(port, data);
		System.out.println("Online server stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
