/*
 * Holds the charset name "UTF-8" as a shared string constant.
 */
package net.evrilin.free.common;

public class CharEncoding {
	public final static String UTF_8 = "UTF-8";
}
