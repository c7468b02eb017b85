/*
 * Both methods use the same flags, so encode's output decodes back; it uses '-' and '_' and
 * carries no newline.
 */
package com.wp.model;

import android.util.Base64;

/**
 * Base64 in the URL-safe alphabet without line breaks: an encoded name never holds '/', so it can
 * name a folder.
 */
public class BASE64 {
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, FLAGS);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, FLAGS);
	}
}
