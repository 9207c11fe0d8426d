// Stand-in for the app's registration server (the real one can't be had here), on the JDK's HTTP
// server. POST /register with form fields email and token records a registration and answers how
// many it holds for that e-mail; GET /register lists them all, one "email token" line each.
package com.pelveria.signshine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationServer {

	private final HttpServer server;
	private final List<String[]> registrations = new ArrayList<String[]>();

	public RegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/register", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Each registration held so far, as {email, token}. */
	public synchronized List<String[]> registrations() {
		return new ArrayList<String[]>(registrations);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int code = 200;
		synchronized (this) {
			if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (form.get("token") == null || form.get("token").isEmpty()) {
					code = 400;
					answer = "token missing";
				} else {
					String email = form.getOrDefault("email", "");
					registrations.add(new String[] { email, form.get("token") });
					answer = "registered; " + registrations.stream().filter(r -> r[0].equals(email)).count()
							+ " registration(s) for \"" + email + "\"";
				}
			} else {
				StringBuilder all = new StringBuilder();
				for (String[] r : registrations) {
					all.append(r[0]).append(' ').append(r[1]).append('\n');
				}
				answer = all.toString();
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new RegistrationServer(port);
		System.out.println("Registration server on http://localhost:" + port + "/register");
	}
}
