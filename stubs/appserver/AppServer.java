package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's push server (no such server here): it takes the POSTs ServerUtilities
 * sends to /register and /unregister, keeps the registration ids in memory, prints each call and
 * refuses an empty id. Run it alone with: java -cp target/classes appserver.AppServer PORT
 */
public class AppServer {
	public static final Set<String> ids = ConcurrentHashMap.newKeySet();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/register", exchange -> answer(exchange, true));
		server.createContext("/unregister", exchange -> answer(exchange, false));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, boolean register) throws IOException {
		String regId = "";
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (pair.startsWith("regId=")) {
				regId = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
			}
		}
		int status = regId.isEmpty() ? 400 : 200;
		if (status == 200 && register) {
			ids.add(regId);
		} else if (status == 200) {
			ids.remove(regId);
		}
		System.out.println("app server: " + exchange.getRequestURI().getPath() + " " + regId + " -> " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
