/*
 * Turns text into a QR code bitmap, and reads QR text back out of a bitmap, using ZXing. encode
 * renders the library's BitMatrix into opaque black and white ARGB pixels. decode feeds the
 * bitmap's pixels to a MultiFormatReader limited to QR codes and tries two binarizers in turn.
 * Both methods return null rather than throw when nothing can be produced.
 */
package com.sydavia.teamoa.data;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes for invite codes: encode text into a black-on-white Bitmap, and read the text back from
 * a picture that holds one (ZXing).
 */
public class QRCodeHelper {

	/**
	 * A _width x _height QR code of the text, or null when the text is empty or can't be encoded.
	 */
	public static Bitmap encode(String _text, int _width, int _height) {
		if (_text == null || _text.length() == 0)
			return null;
		try {
			Map<EncodeHintType, Object> _hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			_hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			_hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			// MARGIN 1 leaves a quiet zone one module wide instead of ZXing's wider default.
			_hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix _matrix = new QRCodeWriter().encode(_text, BarcodeFormat.QR_CODE, _width, _height, _hints);
			// The size is read back from the matrix rather than taken from _width and _height,
			// because the writer returns a larger matrix when the code needs more modules than the
			// requested size holds.
			int _w = _matrix.getWidth(), _h = _matrix.getHeight();
			int[] _pixels = new int[_w * _h];
			for (int y = 0; y < _h; y++)
				for (int x = 0; x < _w; x++)
					_pixels[y * _w + x] = _matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			Bitmap _bmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
			_bmp.setPixels(_pixels, 0, _w, 0, 0, _w, _h);
			return _bmp;
		} catch (Exception _ex) {
			_ex.printStackTrace();
			return null;
		}
	}

	/**
	 * The text of the QR code found in the picture, or null when there is none.
	 */
	public static String decode(Bitmap _bmp) {
		if (_bmp == null || _bmp.isRecycled())
			return null;
		int _w = _bmp.getWidth(), _h = _bmp.getHeight();
		int[] _pixels = new int[_w * _h];
		_bmp.getPixels(_pixels, 0, _w, 0, 0, _w, _h);
		LuminanceSource _source = new RGBLuminanceSource(_w, _h, _pixels);
		Map<DecodeHintType, Object> _hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time on each attempt to improve the odds on poor pictures, and
		// POSSIBLE_FORMATS limits the search to QR codes.
		_hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		_hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		_hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.EnumSet.of(BarcodeFormat.QR_CODE));
		MultiFormatReader _reader = new MultiFormatReader();
		// Hybrid suits photos; the global histogram one reads clean, evenly lit images.
		for (BinaryBitmap _binary : new BinaryBitmap[] { new BinaryBitmap(new HybridBinarizer(_source)),
				new BinaryBitmap(new GlobalHistogramBinarizer(_source)) }) {
			// A miss surfaces as an exception. It is swallowed so that the second binarizer still
			// gets its try.
			try {
				Result _result = _reader.decode(_binary, _hints);
				if (_result != null)
					return _result.getText();
			} catch (Exception _ex) {
			} finally {
				// The reader is reset between attempts so that no state from the first pass
				// carries into the second.
				_reader.reset();
			}
		}
		return null;
	}
}
