/*
 * Encodes a bitmap into an in-memory JPEG at the fixed quality of 90 and returns the stream, so a
 * caller can take its bytes for an upload.
 */
package com.sydavia.teamoa.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image encoding for uploads.
 */
public class ImageUtil {
	/** JPEG quality of uploaded pictures. */
	public static final int QUALITY = 90;

	/** Encodes the bitmap as JPEG (uploads are named *.jpg). */
	public static ByteArrayOutputStream compress(Bitmap _bmp) {
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		_bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, _out);
		return _out;
	}
}
