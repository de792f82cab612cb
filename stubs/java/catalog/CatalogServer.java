// Stand-in for the apps catalog server (host apps-catalog.example) that LoadAppsTask reads: a small
// HTTP server on the loopback serving the listing and its icons from a data folder (stubs/catalog).
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The app reaches the server as an HTTP proxy (useAsProxy), so requests come with the absolute URI
 * http://apps-catalog.example/...; only that host is answered. /listappfromexo serves apps.txt,
 * /icons/<name>.png the icon file of that name in the data folder.
 */
public class CatalogServer implements HttpHandler {
	static final String HOST = "apps-catalog.example";

	private final File dataDir;
	private final HttpServer server;

	private CatalogServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
	}

	public static CatalogServer start(File dataDir) throws IOException {
		CatalogServer catalog = new CatalogServer(dataDir);
		catalog.server.start();
		return catalog;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's plain-HTTP proxy at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		String path = exchange.getRequestURI().getPath();
		File file = null;
		String type = null;
		if (host != null && !host.equals(HOST)) {
			// a proxied request for any other host is not ours to answer
		} else if (path.equals("/listappfromexo")) {
			file = new File(dataDir, "apps.txt");
			type = "text/plain; charset=utf-8";
		} else if (path.startsWith("/icons/") && path.endsWith(".png")
				&& path.indexOf('/', "/icons/".length()) < 0) {
			file = new File(dataDir, path.substring("/icons/".length()));
			type = "image/png";
		}
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(host == null || host.equals(HOST) ? 404 : 502, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
