/*
 * The local server's AccuWeather routes (stand-in for api.accuweather.com, which cannot be reached here), in
 * AccuWeather's documented JSON shapes, answered from the data folder:
 *   accuweather/cities.json           a JSON array of AccuWeather location objects (the full search form);
 *   accuweather/forecasts/<key>.json  a 5-day daily forecast (details=true form) per location key.
 * Routes: /locations/v1/cities/autocomplete?q= (cities whose name starts with q, short form, at most 10),
 * /locations/v1/cities/search.json?q= (cities whose name is q, or the part of q before a comma, full form),
 * /locations/v1/<key>.json (that city), /forecasts/v1/daily/5day/<key>.json (its forecast). Names are matched
 * without regard to case and answered as the data holds them, whatever language= asks. The forecast's dates
 * are moved by whole days so that its first day is today (in the forecast's own UTC offset): every ISO date
 * string moves by that many days and every *Epoch* number by that many times 86400 seconds. An unknown key
 * answers 404; a search without q answers 400.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccuWeather {
	static final String HOST = "api.accuweather.com";

	private static final Pattern KEY_PATH = Pattern.compile("/locations/v1/([A-Za-z0-9_-]+)\\.json");
	private static final Pattern FORECAST_PATH = Pattern.compile("/forecasts/v1/daily/5day/([A-Za-z0-9_-]+)\\.json");
	private static final Pattern ISO_DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T.*");
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

	private AccuWeather() {
	}

	/**
	 * No apikey is asked for or checked on any route here, while AccuWeather's own service refuses
	 * a request that carries none.
	 */
	static void addRoutes() {
		LocalServer.route(HOST, "/locations/v1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				locations(exchange);
			}
		});
		LocalServer.route(HOST, "/forecasts/v1/daily/5day/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				forecast(exchange);
			}
		});
	}

	private static void locations(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			JSONArray cities = new JSONArray(LocalServer.readData("accuweather/cities.json"));
			Matcher byKey = KEY_PATH.matcher(path);
			if (path.equals("/locations/v1/cities/autocomplete") || path.startsWith("/locations/v1/cities/search")) {
				String q = LocalServer.query(exchange).get("q");
				if (q == null || q.trim().isEmpty()) {
					LocalServer.send(exchange, 400, "application/json", "{\"Code\":\"400\",\"Message\":\"q is missing\"}");
					return;
				}
				boolean prefix = path.endsWith("autocomplete");
				String wanted = (prefix ? q : q.split(",")[0]).trim().toLowerCase(Locale.ROOT);
				JSONArray found = new JSONArray();
				for (int i = 0; i < cities.length() && !(prefix && found.length() == 10); i++) {
					JSONObject city = cities.getJSONObject(i);
					if (nameMatches(city, wanted, prefix)) {
						found.put(prefix ? shortForm(city) : city);
					}
				}
				LocalServer.send(exchange, 200, "application/json", found.toString());
			} else if (byKey.matches()) {
				for (int i = 0; i < cities.length(); i++) {
					if (cities.getJSONObject(i).getString("Key").equals(byKey.group(1))) {
						LocalServer.send(exchange, 200, "application/json", cities.getJSONObject(i).toString());
						return;
					}
				}
				LocalServer.send(exchange, 404, "application/json", "null");
			} else {
				LocalServer.send(exchange, 404, "text/plain", "no such location route");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static boolean nameMatches(JSONObject city, String wanted, boolean prefix) {
		for (String field : new String[] { "LocalizedName", "EnglishName" }) {
			String name = city.optString(field).toLowerCase(Locale.ROOT);
			if (prefix ? name.startsWith(wanted) : name.equals(wanted)) {
				return true;
			}
		}
		return false;
	}

	/** The autocomplete form of a location: key, type, rank, name, country and admin area with their ids. */
	private static JSONObject shortForm(JSONObject city) throws JSONException {
		JSONObject country = city.getJSONObject("Country");
		JSONObject area = city.getJSONObject("AdministrativeArea");
		return new JSONObject().put("Version", 1).put("Key", city.get("Key")).put("Type", city.get("Type"))
				.put("Rank", city.get("Rank")).put("LocalizedName", city.get("LocalizedName"))
				.put("Country", new JSONObject().put("ID", country.get("ID")).put("LocalizedName", country.get("LocalizedName")))
				.put("AdministrativeArea", new JSONObject().put("ID", area.get("ID")).put("LocalizedName", area.get("LocalizedName")));
	}

	/**
	 * The stored forecast is sent whatever details= or metric= asks: the real service gives a
	 * shorter form without details=true and imperial units unless metric=true.
	 */
	private static void forecast(HttpExchange exchange) throws IOException {
		Matcher m = FORECAST_PATH.matcher(exchange.getRequestURI().getPath());
		String text = m.matches() ? LocalServer.readData("accuweather/forecasts/" + m.group(1) + ".json") : null;
		if (text == null) {
			LocalServer.send(exchange, 404, "application/json", "null");
			return;
		}
		try {
			JSONObject forecast = new JSONObject(text);
			OffsetDateTime first = OffsetDateTime.parse(forecast.getJSONArray("DailyForecasts").getJSONObject(0).getString("Date"));
			long days = ChronoUnit.DAYS.between(first.toLocalDate(), LocalDate.now(first.getOffset()));
			shift(forecast, days);
			LocalServer.send(exchange, 200, "application/json", forecast.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Moves every ISO date string in node by days, and every *Epoch* number by days * 86400 seconds. */
	private static void shift(Object node, long days) throws JSONException {
		if (node instanceof JSONArray) {
			JSONArray array = (JSONArray) node;
			for (int i = 0; i < array.length(); i++) {
				shift(array.get(i), days);
			}
		} else if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = object.get(key);
				if (value instanceof String && ISO_DATE.matcher((String) value).matches()) {
					object.put(key, OffsetDateTime.parse((String) value).plusDays(days).format(DATE_FORMAT));
				} else if (key.contains("Epoch") && value instanceof Number) {
					object.put(key, ((Number) value).longValue() + days * 86400);
				} else {
					shift(value, days);
				}
			}
		}
	}
}
