/*
 * The local server's guess routes (stand-in for guess.example, the guess game's question server), answered from
 * the data folder's guess/ files:
 *   /total/xmlRecord.xml  <xmlRecord><KeJianNum>n</KeJianNum></xmlRecord>, n the highest id among the
 *       guess/title/guess_<id>.xml files (the app adds one for the total);
 *   /title/<name>  the question XML guess/title/<name>;  /pic/<name>  the picture guess/pic/<name>.
 * A missing file answers 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

final class GuessServer {
	static final String HOST = "guess.example";

	private GuessServer() {
	}

	static void addRoutes() {
		LocalServer.route(HOST, "/total/xmlRecord.xml", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int max = -1;
				String[] names = dir("title").list();
				for (String name : names == null ? new String[0] : names) {
					if (name.matches("guess_\\d+\\.xml")) {
						max = Math.max(max, Integer.parseInt(name.replaceAll("\\D", "")));
					}
				}
				LocalServer.send(exchange, 200, "text/xml", "<xmlRecord><KeJianNum>" + max + "</KeJianNum></xmlRecord>");
			}
		});
		for (final String folder : new String[] { "title", "pic" }) {
			LocalServer.route(HOST, "/" + folder + "/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					file(exchange, folder);
				}
			});
		}
	}

	private static File dir(String folder) {
		return new File(System.getProperty("localserver.data", "stubs/data"), "guess/" + folder);
	}

	private static void file(HttpExchange exchange, String folder) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(folder.length() + 2);
		File file = new File(dir(folder), name);
		if (name.contains("/") || !file.isFile()) {
			LocalServer.send(exchange, 404, "text/plain", "no file " + name);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", folder.equals("pic") ? "image/png" : "text/xml");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
