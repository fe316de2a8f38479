/*
 * The local server's app-update routes (stand-in for updates.example, the app's update server), answered from
 * the data folder:
 *   /updatesoft.aspx?id=<channel>&modelid=<model>  update/updatesoft.json, the newest version's info in the
 *       JSON form UpdateMeta.parse reads ({"versionCode","versionName","features","url"});
 *   /apk/<name>  the file update/<name>, with a "Range: bytes=<n>-" request answered 206 from byte n on.
 * A missing file answers 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Updates {
	static final String HOST = "updates.example";

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private Updates() {
	}

	static void addRoutes() {
		LocalServer.route(HOST, "/updatesoft.aspx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String info = LocalServer.readData("update/updatesoft.json");
				if (info == null) {
					LocalServer.send(exchange, 404, "text/plain", "no update info");
				} else {
					LocalServer.send(exchange, 200, "application/json", info);
				}
			}
		});
		LocalServer.route(HOST, "/apk/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				apk(exchange);
			}
		});
	}

	private static void apk(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/apk/".length());
		File file = new File(System.getProperty("localserver.data", "stubs/data"), "update/" + name);
		if (name.contains("/") || !file.isFile()) {
			LocalServer.send(exchange, 404, "text/plain", "no file " + name);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		int from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		boolean partial = m != null && m.matches();
		if (partial) {
			from = (int) Math.min(Long.parseLong(m.group(1)), bytes.length);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		}
		byte[] body = Arrays.copyOfRange(bytes, from, bytes.length);
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(partial ? 206 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
