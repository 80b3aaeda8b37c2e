/*
 * Clips the normal ImageView drawing to a circle centred in the padded content area, then draws
 * mSelectMask over that circle's bounding square.
 */
package com.sydavia.teamoa.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to the largest circle that fits the view, with an
 * optional mask (e.g. a selection check) drawn over it.
 */
public class CircleImageView extends ImageView {
	/**
	 * Drawn over the round image when set; call invalidate() after changing it.
	 */
	public BitmapDrawable mSelectMask = null;
	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int _w = getWidth() - getPaddingLeft() - getPaddingRight();
		int _h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no content area, the plain image is drawn without clipping.
		if (_w <= 0 || _h <= 0) {
			super.onDraw(canvas);
			return;
		}
		float _cx = getPaddingLeft() + _w / 2f, _cy = getPaddingTop() + _h / 2f;
		// The shorter side sets the radius. A 100 by 60 content area gives a circle of radius 30
		// centred on it.
		float _r = Math.min(_w, _h) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(_cx, _cy, _r, Path.Direction.CW);
		// Restoring to this count drops the clip, so later drawing on the canvas is not cut to the
		// circle.
		int _save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		if (mSelectMask != null) {
			// The mask fills the circle's square, so a round mask lines up with the clipped image.
			mSelectMask.setBounds((int) (_cx - _r), (int) (_cy - _r), (int) (_cx + _r), (int) (_cy + _r));
			mSelectMask.draw(canvas);
		}
		canvas.restoreToCount(_save);
	}
}
