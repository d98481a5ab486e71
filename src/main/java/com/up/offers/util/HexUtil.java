package com.up.offers.util;

/** Bytes to upper-case hex text and back. */
public class HexUtil {
	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The & 0xF drops the byte's sign extension: byte -1 gives "FF".
			sb.append("0123456789ABCDEF".charAt((b >> 4) & 0xF)).append("0123456789ABCDEF".charAt(b & 0xF));
		}
		return sb.toString();
	}

	public static byte[] fromHex(String hex) {
		// Two characters make one byte; an odd last character is ignored.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
