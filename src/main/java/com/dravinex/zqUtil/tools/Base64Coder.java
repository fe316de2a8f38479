/*
 * Decodes Base64 text with the DEFAULT flag, under which line breaks in the input are accepted.
 */
package com.dravinex.zqUtil.tools;

import android.util.Base64;

/**
 * Base64解码，交给系统的android.util.Base64
 */
public class Base64Coder {

	/**
	 * 解码可能带换行的Base64文本
	 * @throws IllegalArgumentException 文本不是合法的Base64
	 */
	public static byte[] decodeLines(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
