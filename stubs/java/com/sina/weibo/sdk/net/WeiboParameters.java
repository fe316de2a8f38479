/*
 * Stand-in for the Sina Weibo SDK's request parameters (social service, not served by any registry).
 */
package com.sina.weibo.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public WeiboParameters(String appKey) {
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	/** The parameters as an URL-encoded query, e.g. access_token=t&uid=1. */
	String encode() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return query.toString();
	}
}
