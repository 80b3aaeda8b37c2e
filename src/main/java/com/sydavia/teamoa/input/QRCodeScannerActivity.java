/*
 * Activity that gets a picture, decodes a QR code from it through QRCodeHelper and returns the
 * text to its caller. onCreate scans a file path or data Uri passed in the Intent, or else opens
 * the picker. The picker's answer comes back through onActivityResult, goes to loadImage and then
 * to scan. A failed scan keeps the activity open with the picture and a hint, so the user can pick
 * again.
 */
package com.sydavia.teamoa.input;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.QRCodeHelper;
import com.sydavia.teamoa.data.ShadingApp;

import java.io.InputStream;

/**
 * Reads a QR code from a picture: the file named by the extra IMAGE_PATH (or the Intent's data
 * Uri), else one the user picks with the system image picker. Finishes with result code 1 and the
 * code's text in the extra "RESULT"; cancel gives RESULT_CANCELED.
 */
public class QRCodeScannerActivity extends Activity implements View.OnClickListener {
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String RESULT = "RESULT";
	/**
	 * Equals Activity.RESULT_FIRST_USER, so it is distinct from RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_SCANNED = 1;
	static final int REQUEST_PICK_IMAGE = 1;

	private TextView mTips = null;
	private ImageView mPicture = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scanner);
		mTips = (TextView) findViewById(R.id.TextScanTips);
		mPicture = (ImageView) findViewById(R.id.ImgScanPicture);
		findViewById(R.id.BtnPickImage).setOnClickListener(this);
		findViewById(R.id.BtnCancel).setOnClickListener(this);
		ShadingApp.setDefaultFont(this);

		// On re-creation, the first scan or picker launch has already happened, and any picker
		// answer arrives through onActivityResult, so nothing is started again.
		if (savedInstanceState != null)
			return;
		// The path extra wins over the data Uri when both are present.
		String _path = getIntent().getStringExtra(IMAGE_PATH);
		if (_path != null)
			scan(BitmapFactory.decodeFile(_path));
		else if (getIntent().getData() != null)
			scan(loadImage(getIntent().getData()));
		else
			pickImage();
	}

	@Override
	protected void onResume() {
		ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnPickImage) {
			pickImage();
		} else if (v.getId() == R.id.BtnCancel) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	private void pickImage() {
		Intent _intent = new Intent(Intent.ACTION_GET_CONTENT);
		_intent.setType("image/*");
		_intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Without an app that handles ACTION_GET_CONTENT for images, startActivityForResult
		// throws. The toast reports this and the activity stays open.
		try {
			startActivityForResult(_intent, REQUEST_PICK_IMAGE);
		} catch (Exception _ex) {
			Toast.makeText(getApplicationContext(), "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one that returns no Uri, leaves the screen as it was.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
			scan(loadImage(data.getData()));
	}

	private Bitmap loadImage(Uri _uri) {
		try {
			// file Uris are decoded straight from their path. Other schemes, such as content, are
			// opened through the ContentResolver, and the stream is closed even when decoding
			// fails.
			if ("file".equals(_uri.getScheme()))
				return BitmapFactory.decodeFile(_uri.getPath());
			InputStream _in = getContentResolver().openInputStream(_uri);
			try {
				return BitmapFactory.decodeStream(_in);
			} finally {
				_in.close();
			}
		} catch (Exception _ex) {
			_ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the code's text to the caller, or stays here with a hint when the picture holds none.
	 */
	private void scan(Bitmap _bmp) {
		String _text = QRCodeHelper.decode(_bmp);
		if (_text == null) {
			// A null bitmap means the picture could not be read, and that case gets its own hint.
			// A readable picture without a code is shown, so the user sees what was scanned.
			if (_bmp != null)
				mPicture.setImageBitmap(_bmp);
			mTips.setText(_bmp == null ? "无法读取图片，请重新选择" : "没有识别到二维码，请重新选择");
			Toast.makeText(getApplicationContext(), "没有识别到二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent _intent = new Intent();
		// Whitespace around the decoded text is trimmed before it is returned.
		_intent.putExtra(RESULT, _text.trim());
		setResult(RESULT_SCANNED, _intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
