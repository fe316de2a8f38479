/*
 * The local server's user-server routes (stand-in for the app's user server weather-user.example, and for the
 * Facebook report and picture hosts, none of which can be reached here). Accounts, progress and profiles are kept
 * in memory for the life of the JVM, keyed by mark (platform) and usid. Bare-integer answers carry no newline;
 * XML answers are pretty-printed <root><user>...</user></root>, sent chunked without a Content-Length.
 *   register.aspx?name=&pwd=   1 registered, 2 already registered, 3 not an email or no password
 *   login.aspx?name=&pwd=      1 signed in, 2 not registered, 3 wrong password
 *   findpwd.aspx?name=         1 password mailed (the mail is only logged here), 2 not registered, 3 not an email
 *   userlevel.aspx?mark=&usid=&hua=&level=&jy=&cj=&guess=&flowerX=&fcoin=   stores the progress: 1, or 0 without usid
 *   getUserData.aspx?mark=&usid=   the stored progress (flower1..18, achieve1..28, userLevel, experience, guess,
 *                                  flowerX, fcoin), or 0 when none was uploaded
 *   userinfo.aspx?mark=&usid=&nickname=&usersex=&birthday=   stores the profile: 1, or 0 without usid
 *   getUserInfo.aspx?mark=&usid=   the stored profile (nickname, usersex, birthday), or 0 when none
 *   api.example/userfb.aspx?id=...  the one-time Facebook user report: 200 with an id, else 400
 *   graph.facebook.com/<id>/picture a numeric (Facebook) id's picture: facebook/picture.png from the data folder
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class UserServer {
	static final String HOST = "weather-user.example";

	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();
	private static final Map<String, Map<String, String>> PROGRESS = new ConcurrentHashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> PROFILES = new ConcurrentHashMap<String, Map<String, String>>();

	private UserServer() {
	}

	static void addRoutes() {
		LocalServer.route(HOST, "/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				user(exchange);
			}
		});
		LocalServer.route("api.example", "/userfb.aspx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean id = LocalServer.query(exchange).get("id") != null;
				LocalServer.send(exchange, id ? 200 : 400, "text/plain", id ? "1" : "no id");
			}
		});
		LocalServer.route("graph.facebook.com", "/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(System.getProperty("localserver.data", "stubs/data"), "facebook/picture.png");
				if (!exchange.getRequestURI().getPath().matches("/\\d+/picture") || !file.isFile()) {
					LocalServer.send(exchange, 404, "text/plain", "no picture");
					return;
				}
				byte[] png = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.length);
				OutputStream out = exchange.getResponseBody();
				out.write(png);
				out.close();
			}
		});
	}

	private static void user(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = LocalServer.query(exchange);
		String name = q.get("name");
		String pwd = q.get("pwd");
		boolean email = name != null && name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		String key = q.get("mark") + "/" + q.get("usid");
		boolean usid = q.get("usid") != null && !q.get("usid").isEmpty() && !"null".equals(q.get("usid"));
		String answer;
		if (path.equals("/register.aspx")) {
			answer = !email || pwd == null || pwd.isEmpty() ? "3" : PASSWORDS.putIfAbsent(name, pwd) == null ? "1" : "2";
		} else if (path.equals("/login.aspx")) {
			answer = !PASSWORDS.containsKey(String.valueOf(name)) ? "2" : PASSWORDS.get(name).equals(pwd) ? "1" : "3";
		} else if (path.equals("/findpwd.aspx")) {
			answer = !email ? "3" : !PASSWORDS.containsKey(name) ? "2" : "1";
			if (answer.equals("1")) {
				System.out.println("localserver: password mailed to " + name);
			}
		} else if (path.equals("/userlevel.aspx") || path.equals("/userinfo.aspx")) {
			if (usid) {
				(path.equals("/userlevel.aspx") ? PROGRESS : PROFILES).put(key, q);
			}
			answer = usid ? "1" : "0";
		} else if (path.equals("/getUserData.aspx")) {
			answer = PROGRESS.containsKey(key) ? progressXml(PROGRESS.get(key)) : "0";
		} else if (path.equals("/getUserInfo.aspx")) {
			Map<String, String> p = PROFILES.get(key);
			answer = p == null ? "0" : xml(element("nickname", p.get("nickname")) + element("usersex", p.get("usersex"))
					+ element("birthday", p.get("birthday")));
		} else {
			LocalServer.send(exchange, 404, "text/plain", "no such user route");
			return;
		}
		if (answer.startsWith("<")) {
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(answer.getBytes(StandardCharsets.UTF_8));
			out.close();
			return;
		}
		LocalServer.send(exchange, 200, "text/plain", answer);
	}

	private static String progressXml(Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		String[] flowers = String.valueOf(p.get("hua")).split("-");
		for (int i = 0; i < flowers.length; i++) {
			b.append(element("flower" + (i + 1), flowers[i]));
		}
		String[] achieves = String.valueOf(p.get("cj")).split("-");
		for (int i = 0; i < achieves.length; i++) {
			b.append(element("achieve" + (i + 1), achieves[i]));
		}
		return xml(b + element("userLevel", p.get("level")) + element("experience", p.get("jy"))
				+ element("guess", p.get("guess")) + element("flowerX", p.get("flowerX")) + element("fcoin", p.get("fcoin")));
	}

	private static String element(String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "    <" + name + ">" + text + "</" + name + ">\n";
	}

	private static String xml(String elements) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n  <user>\n" + elements + "  </user>\n</root>\n";
	}
}
