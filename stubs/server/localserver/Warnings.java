/*
 * The local server's warning-feed and weather-tips routes (stand-ins for the app's warning servers), answered from
 * the data folder, by the city= the request names:
 *   warning feed (accuweather.warnfeed.example, weather.warnfeed.example)  <WeatherWarn>text</WeatherWarn> with the
 *       city's text in warn/warnings.properties (several warnings separated by "|"), or NULL for a city without one;
 *   tips (warn.service.example, warn-cn.service.example)  <WeatherTips>text</WeatherTips> with the city's text in
 *       warn/tips.properties, empty for a city without one.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

final class Warnings {

	private Warnings() {
	}

	static void addRoutes() {
		feed("WeatherWarn", "warn/warnings.properties", "NULL", "accuweather.warnfeed.example", "weather.warnfeed.example");
		feed("WeatherTips", "warn/tips.properties", "", "warn.service.example", "warn-cn.service.example");
	}

	/** Routes both hosts' paths (the AccuWeather one first) to answers of tag from file. */
	private static void feed(final String tag, final String file, final String none, String accuHost, String host) {
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Properties texts = new Properties();
				String data = LocalServer.readData(file);
				if (data != null) {
					texts.load(new StringReader(data));
				}
				String text = texts.getProperty(String.valueOf(LocalServer.query(exchange).get("city")), none);
				text = text.replace("&", "&amp;").replace("<", "&lt;");
				LocalServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + tag + ">" + text
						+ "</" + tag + ">");
			}
		};
		LocalServer.route(accuHost, "/WeatherWarnInfoAccu/WeatherWarnAccu.aspx", handler);
		LocalServer.route(host, "/android/WeatherWarnInfo/WeatherWarnInfo.aspx", handler);
	}
}
