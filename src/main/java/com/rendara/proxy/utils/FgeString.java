package com.rendara.proxy.utils;

public class FgeString {

	/**
	 * The first length bytes as two upper-case hex digits each, separated by one space.
	 */
	public static String bytes2HexString(byte[] data, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
