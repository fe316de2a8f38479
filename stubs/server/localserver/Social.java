/*
 * The local server's social routes (stand-ins for the Weibo and Tencent APIs, which cannot be reached here). They
 * answer for the one local account that the SDK stand-ins sign in, whenever the request carries a token:
 *   api.weibo.com/2/users/show.json?access_token=&uid=    the Weibo user (id, name, avatar_large, profile_image_url)
 *   graph.qq.com/user/get_info?access_token=&openid=      the QQ user's Tencent Weibo profile {"ret":0,"data":{...}}
 *   open.t.qq.com/cgi-bin/oauth2/authorize?redirect_uri=  Tencent Weibo's web sign-in: signs in at once and
 *       redirects to redirect_uri#access_token=&expires_in=&openid=&openkey=&refresh_token=
 * Without a token the APIs answer 403 with an error.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class Social {
	private Social() {
	}

	static void addRoutes() {
		LocalServer.route("api.weibo.com", "/2/users/show.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, "{\"id\":" + LocalServer.query(exchange).get("uid") + ",\"name\":\"Local Weibo User\","
						+ "\"avatar_large\":\"http://api.weibo.com/local/head_180.png\","
						+ "\"profile_image_url\":\"http://api.weibo.com/local/head_50.png\"}");
			}
		});
		LocalServer.route("graph.qq.com", "/user/get_info", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"name\":\"local_qq_user\",\"nick\":\"Local QQ User\","
						+ "\"openid\":\"" + LocalServer.query(exchange).get("openid") + "\"}}");
			}
		});
		LocalServer.route("open.t.qq.com", "/cgi-bin/oauth2/authorize", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String back = LocalServer.query(exchange).get("redirect_uri");
				if (back == null) {
					LocalServer.send(exchange, 400, "text/plain", "no redirect_uri");
					return;
				}
				exchange.getResponseHeaders().set("Location", back + "#access_token=local-tencent-weibo-token"
						+ "&expires_in=86400&openid=LOCALTWBOPENID000000000000000001&openkey=local-openkey"
						+ "&refresh_token=local-tencent-weibo-refresh");
				LocalServer.send(exchange, 302, "text/plain", "");
			}
		});
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		Map<String, String> query = LocalServer.query(exchange);
		String token = query.get("access_token");
		if (token == null || token.isEmpty()) {
			LocalServer.send(exchange, 403, "application/json", "{\"error\":\"no access token\"}");
		} else {
			LocalServer.send(exchange, 200, "application/json", json);
		}
	}
}
