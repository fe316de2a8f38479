/*
 * Stand-in for a Sina Weibo SDK media part of a share (social service, not served by any registry); the code
 * names the type only.
 */
package com.sina.weibo.sdk.api;

public class MusicObject {
}
