/*
 * Replacement for the web servers on the internet that the tests download from and upload to. The
 * JDK's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort) send every http:// request here.
 * It serves a site folder with one folder per host name: GET http://host/path answers the file
 * <root>/<host>/<path>, or 404; a multipart POST to a host whose folder exists stores the uploaded
 * file part as <root>/<host>/uploads/<its file name> and answers 200 with the number of bytes
 * stored. A host without a folder answers 404. It listens on loopback only.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebServer implements HttpHandler {
	private File root;

	public WebServer(File root) {
		this.root = root;
	}

	public static HttpServer start(File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new WebServer(root));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			File site = new File(root, host == null ? "" : host.replaceFirst(":\\d+$", ""));
			if (host == null || !site.isDirectory())
				answer(exchange, 404, "No such host");
			else if ("POST".equals(exchange.getRequestMethod()))
				store(exchange, site);
			else {
				File file = new File(site, exchange.getRequestURI().getPath());
				if (file.isFile())
					answer(exchange, 200, Files.readAllBytes(file.toPath()));
				else
					answer(exchange, 404, "Not found");
			}
		}
		finally {
			exchange.close();
		}
	}

	private void store(HttpExchange exchange, File site) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
		String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
		int name = body.indexOf("filename=\"");
		int start = body.indexOf("\r\n\r\n", name);
		int end = at < 0 ? -1 : body.indexOf("\r\n--" + type.substring(at + 9), start);
		if (name < 0 || start < 0 || end < 0) {
			answer(exchange, 400, "No file part");
			return;
		}
		String fileName = body.substring(name + 10, body.indexOf('"', name + 10));
		File uploads = new File(site, "uploads");
		uploads.mkdirs();
		OutputStream out = new FileOutputStream(new File(uploads, fileName.substring(fileName.lastIndexOf('/') + 1)));
		try {
			out.write(body.substring(start + 4, end).getBytes("ISO-8859-1"));
		}
		finally {
			out.close();
		}
		answer(exchange, 200, String.valueOf(end - start - 4));
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		answer(exchange, code, text.getBytes("ISO-8859-1"));
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	/**
	 * Arguments: the site folder and the port.
	 */
	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("[web] serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
