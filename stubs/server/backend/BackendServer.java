/*
 * Stand-in for the operator's backend (the JSON servlets the app calls, its upload servlet, and the
 * showcase module's REST backend), which can't be had here. It has no answers of its own: it answers
 * from a data folder given by the run, read anew on each request from the system property
 * "backend.folder":
 *   request /<path>/<Name>?a=1&b=2 (GET or POST)
 *   1. a file named exactly <Name> in the folder is sent as it is (images, APKs);
 *   2. else the first <Name>/<value>.json that exists, for each query value in order;
 *   3. else <Name>.json;
 *   4. else [].
 * Each request (method, decoded path and query, and a form body) is appended to requests.log in the
 * folder.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Executors;

public class BackendServer {

	public static final String FOLDER = "backend.folder";

	/** Starts the stand-in on 127.0.0.1:port; false when the port is already served. */
	public static boolean start(int port) throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (BindException e) {
			return false;
		}
		server.createContext("/", BackendServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			File folder = new File(System.getProperty(FOLDER, "."));
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			boolean form = contentType == null || contentType.startsWith("application/x-www-form-urlencoded")
					|| contentType.startsWith("text/");
			StringBuilder log = new StringBuilder(ex.getRequestMethod()).append(' ').append(path);
			if (query != null) {
				log.append('?').append(decode(query));
			}
			if (body.length > 0) {
				log.append(" body: ").append(form ? decode(new String(body, StandardCharsets.UTF_8))
						: "(" + body.length + " bytes " + contentType + ")");
			}
			synchronized (BackendServer.class) {
				Files.writeString(new File(folder, "requests.log").toPath(), log.append('\n'),
						StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			File answer = answer(folder, name, query);
			byte[] out = answer == null ? "[]".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(answer.toPath());
			String type = answer == null || answer.getName().endsWith(".json") ? "application/json; charset=UTF-8"
					: "application/octet-stream";
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	private static File answer(File folder, String name, String query) {
		if (name.isEmpty()) {
			return null;
		}
		File exact = new File(folder, name);
		if (exact.isFile()) {
			return exact;
		}
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				File byValue = new File(new File(folder, name), value + ".json");
				if (!value.isEmpty() && byValue.isFile()) {
					return byValue;
				}
			}
		}
		File json = new File(folder, name + ".json");
		return json.isFile() ? json : null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** java backend.BackendServer PORT FOLDER: serves FOLDER until stopped. */
	public static void main(String[] args) throws Exception {
		System.setProperty(FOLDER, args[1]);
		start(Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}
}
