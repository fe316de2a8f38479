/*
 * The local server's AQI city rank route (stand-in for rank.example, the app's AQI rank server):
 *   /CityRank.aspx  ranks the cities of rank/aqi.csv (lines "city,today's AQI,yesterday's AQI") by today's AQI,
 *       cleanest first, and answers the XML AqiDialog.loadAqixml reads:
 *       <CityRank><city name=".." aqi=".." rank="1.." trend=".."/>...</CityRank>, trend being the places gained
 *       since yesterday's ranking (negative when fallen).
 * A missing file answers 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class AqiRank {
	static final String HOST = "rank.example";

	private AqiRank() {
	}

	static void addRoutes() {
		LocalServer.route(HOST, "/CityRank.aspx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String data = LocalServer.readData("rank/aqi.csv");
				if (data == null) {
					LocalServer.send(exchange, 404, "text/plain", "no rank data");
					return;
				}
				List<String[]> today = new ArrayList<String[]>();
				for (String line : data.split("\n")) {
					if (!line.trim().isEmpty() && !line.startsWith("#")) {
						today.add(line.trim().split("\\s*,\\s*"));
					}
				}
				List<String[]> yesterday = new ArrayList<String[]>(today);
				today.sort(Comparator.comparingInt(c -> Integer.parseInt(c[1])));
				yesterday.sort(Comparator.comparingInt(c -> Integer.parseInt(c[2])));
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CityRank>\n");
				for (int i = 0; i < today.size(); i++) {
					String[] c = today.get(i);
					xml.append(String.format("<city name=\"%s\" aqi=\"%s\" rank=\"%d\" trend=\"%d\"/>\n", c[0], c[1], i + 1,
							yesterday.indexOf(c) - i));
				}
				LocalServer.send(exchange, 200, "text/xml", xml.append("</CityRank>\n").toString());
			}
		});
	}
}
