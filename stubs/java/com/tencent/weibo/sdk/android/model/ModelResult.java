/*
 * Stand-in for the Tencent Weibo SDK's API result (sign-in service, not served by any registry).
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final Object obj;

	public ModelResult(Object obj) {
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}
}
