package applist;

// Stand-in for the app-list server that RemoteAdLoader reads; plain replacement, not the real server.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, on 127.0.0.1, /apps.json (POST or GET) from the data file apps.json, the icons in icons/,
 * and small generated pages /games/<name>.html and /moregames.html.
 * Run: java stubs/java/applist/AppListServer.java [port] (default 8765).
 */
public final class AppListServer {
	public static final int DEFAULT_PORT = 8765;
	private static final Pattern APP = Pattern.compile("\\{[^{}]*\\}");
	private final File dir;

	private AppListServer(File dir) {
		this.dir = dir;
	}

	/** Starts a server on the port (0 for a free one), data from the property applist.dir or stubs/java/applist. */
	public static HttpServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("applist.dir", "stubs/java/applist")));
	}

	/** Starts a server on the port (0 for a free one) with the data folder dir. */
	public static HttpServer start(int port, File dir) throws IOException {
		final AppListServer s = new AppListServer(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					s.handle(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		String data = new String(Files.readAllBytes(new File(dir, "apps.json").toPath()), StandardCharsets.UTF_8);
		if (path.equals("/apps.json")) {
			// paths in the data file become absolute urls on the asking host
			String json = data.replaceAll("(\"(?:url|icon)\"\\s*:\\s*\")/", "$1" + Matcher.quoteReplacement("http://" + host + "/"));
			send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("/moregames.html")) {
			send(ex, 200, "text/html", page("More games", data));
			return;
		}
		File icon = new File(dir, path.substring(1));
		if (path.startsWith("/icons/") && path.endsWith(".png") && path.indexOf("..") < 0 && icon.isFile()) {
			send(ex, 200, "image/png", Files.readAllBytes(icon.toPath()));
			return;
		}
		Matcher m = APP.matcher(data);
		while (m.find()) {
			if (path.startsWith("/games/") && path.equals(field(m.group(), "url"))) {
				send(ex, 200, "text/html", page(field(m.group(), "name"), data));
				return;
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	// a page with the title and a list of all games linking to their pages
	private static byte[] page(String title, String data) {
		StringBuilder b = new StringBuilder();
		b.append("<html><head><title>").append(title).append("</title></head><body><h1>").append(title).append("</h1><ul>");
		Matcher m = APP.matcher(data);
		while (m.find()) {
			b.append("<li><a href=\"").append(field(m.group(), "url")).append("\">").append(field(m.group(), "name")).append("</a></li>");
		}
		b.append("</ul></body></html>");
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	// the string value of a field of one app object, or "" when absent
	private static String field(String app, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(app);
		return m.find() ? m.group(1) : "";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(System.getProperty("applist.dir", "stubs/java/applist"));
		// as a single-file program, the data is beside the source file
		for (String part : System.getProperty("sun.java.command", "").split(" ")) {
			if (part.endsWith("AppListServer.java") && System.getProperty("applist.dir") == null) {
				dir = new File(part).getAbsoluteFile().getParentFile();
			}
		}
		HttpServer server = start(port, dir);
		System.out.println("App-list server on http://127.0.0.1:" + server.getAddress().getPort() + "/ data " + dir);
	}
}
