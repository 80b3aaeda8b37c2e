// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): draws a chart's data, values and highlights.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer extends Renderer {

	protected ChartAnimator mAnimator;
	protected Paint mRenderPaint;
	protected Paint mHighlightPaint;
	protected Paint mValuePaint;

	public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(viewPortHandler);
		mAnimator = animator;
		mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRenderPaint.setStyle(Paint.Style.FILL);
		// The library strokes highlights 2 px wide in an orange tone; this stub fills them and
		// leaves the default colour.
		mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHighlightPaint.setStyle(Paint.Style.FILL);
		mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mValuePaint.setColor(Color.rgb(63, 63, 63));
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(Utils.convertDpToPixel(9f));
	}

	/** Value text in the data set's typeface, size and colour. */
	protected void applyValueTextStyle(DataSet<?> set) {
		mValuePaint.setTypeface(set.getValueTypeface());
		mValuePaint.setTextSize(set.getValueTextSize());
		mValuePaint.setColor(set.getValueTextColor());
	}

	protected void drawValue(Canvas c, String value, float x, float y) {
		c.drawText(value, x, y, mValuePaint);
	}

	public abstract void drawData(Canvas c);

	public abstract void drawValues(Canvas c);

	public abstract void drawExtras(Canvas c);

	public abstract void drawHighlighted(Canvas c, Highlight[] indices);
}
