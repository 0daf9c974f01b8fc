/*
 * Stand-in for the dua audio download server, which can't be had here: serves the files of one
 * folder under /dua/ (GET /dua/<name>.mp3) with their Content-Length, and 404 for anything else.
 * Start: java -cp target/classes downloads.DuaAudioServer <folder> <port>; the app reaches it
 * through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */
package downloads;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DuaAudioServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String name = path.startsWith("/dua/") ? path.substring(5) : "";
			File file = new File(folder, name);
			if (name.isEmpty() || name.contains("/") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " under http://127.0.0.1:" + server.getAddress().getPort() + "/dua/");
	}
}
