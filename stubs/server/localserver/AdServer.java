/*
 * The local server's ad, app-recommendation and festival-campaign routes (plain stand-ins for the app's ad server
 * ads.example and its campaign feed on weather-api.example), answered from the data folder:
 *   ads.example/ad.aspx                    ads/ad.json, the JSON array of ads AdManager reads, whatever the query
 *   ads.example/yingyong/adapp.aspx        ads/adapp.json, the banner and app lists AppPushActivity reads
 *   ads.example/yingyong/adreport.aspx     ok (the visit, app and banner reports are only logged)
 *   weather-api.example/tuiguang/dataapi.aspx   festival/dataapi.json, the campaign array Festivalhandler reads
 *   ads.example/files/<path>, weather-api.example/files/<path>   the file ads/<path> or festival/<path>
 *       (images, pages, APKs), 404 when there is none
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

final class AdServer {
	static final String ADS = "ads.example";
	static final String FESTIVAL = "weather-api.example";

	private AdServer() {
	}

	static void addRoutes() {
		json(ADS, "/ad.aspx", "ads/ad.json");
		json(ADS, "/yingyong/adapp.aspx", "ads/adapp.json");
		json(FESTIVAL, "/tuiguang/dataapi.aspx", "festival/dataapi.json");
		LocalServer.route(ADS, "/yingyong/adreport.aspx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				System.out.println("ad report: " + exchange.getRequestURI().getRawQuery());
				LocalServer.send(exchange, 200, "text/plain", "ok");
			}
		});
		files(ADS, "ads/");
		files(FESTIVAL, "festival/");
	}

	private static void json(String host, String path, final String file) {
		LocalServer.route(host, path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = LocalServer.readData(file);
				LocalServer.send(exchange, body == null ? 404 : 200, "application/json", body == null ? "no " + file : body);
			}
		});
	}

	private static void files(String host, final String folder) {
		LocalServer.route(host, "/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/files/".length());
				File file = new File(System.getProperty("localserver.data", "stubs/data"), folder + name);
				if (name.contains("..") || !file.isFile()) {
					LocalServer.send(exchange, 404, "text/plain", "no file " + name);
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html"
						: "application/vnd.android.package-archive";
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}
}
