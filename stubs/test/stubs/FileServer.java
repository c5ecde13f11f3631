// Stand-in for the config, thumbnail and ad-config servers: serves the files under stubs/www on 127.0.0.1:80.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Any host name mapped to 127.0.0.1 reaches it; http://host/a/b serves stubs/www/a/b (the query is
 * ignored; a folder serves its file index) as application/octet-stream, or 404.
 */
public class FileServer implements HttpHandler {
	public static final File ROOT = new File("stubs/www");

	private static HttpServer server;

	/** Starts once; a port already taken counts as the server already running. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", new FileServer());
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(ROOT, exchange.getRequestURI().getPath());
		if (file.isDirectory())
			file = new File(file, "index");
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
