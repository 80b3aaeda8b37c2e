package com.sydavia.teamoa.data;

/**
 * Text encoding helpers for upload names.
 */
public class AESUtils {

	/**
	 * The UTF-8 bytes of the text as uppercase hex, e.g. "ab" gives "6162"; safe as a file name.
	 */
	public static String toHex(String _text) {
		if (_text == null)
			return "";
		try {
			return toHex(_text.getBytes("UTF-8"));
		} catch (Exception _ex) {
			return toHex(_text.getBytes());
		}
	}

	public static String toHex(byte[] _buf) {
		final String HEX = "0123456789ABCDEF";
		StringBuilder _sb = new StringBuilder(2 * _buf.length);
		for (byte _b : _buf)
			_sb.append(HEX.charAt((_b >> 4) & 0x0f)).append(HEX.charAt(_b & 0x0f));
		return _sb.toString();
	}
}
