/*
 * Stand-in for afinal's Arrays helper (not served by any registry): hands on to java.util.Arrays.asList.
 */
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {
	@SafeVarargs
	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
