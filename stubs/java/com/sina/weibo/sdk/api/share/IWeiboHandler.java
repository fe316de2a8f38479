/*
 * Stand-in for the Sina Weibo SDK's response handler types (social service, not served by any registry); the
 * code names Response as a parameter type only.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
	}
}
