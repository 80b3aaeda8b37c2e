// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): base of the axis renderers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class AxisRenderer extends Renderer {

	protected Transformer mTrans;
	protected Paint mGridPaint;
	protected Paint mAxisLabelPaint;
	protected Paint mAxisLinePaint;

	public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans) {
		super(viewPortHandler);
		mTrans = trans;
		// Unlike the library, which starts grid lines gray and axis lines black at 1 px, this stub
		// keeps Paint defaults until applyStyle runs.
		mGridPaint = new Paint();
		mGridPaint.setStyle(Paint.Style.STROKE);
		mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAxisLinePaint = new Paint();
		mAxisLinePaint.setStyle(Paint.Style.STROKE);
	}

	/** Label paint in the axis' typeface, size and colour; line paints in its line settings. */
	protected void applyStyle(AxisBase axis) {
		mAxisLabelPaint.setTypeface(axis.getTypeface());
		mAxisLabelPaint.setTextSize(axis.getTextSize());
		mAxisLabelPaint.setColor(axis.getTextColor());
		mGridPaint.setColor(axis.getGridColor());
		mGridPaint.setStrokeWidth(axis.getGridLineWidth());
		mAxisLinePaint.setColor(axis.getAxisLineColor());
		mAxisLinePaint.setStrokeWidth(axis.getAxisLineWidth());
	}

	public abstract void renderAxisLabels(Canvas c);

	public abstract void renderGridLines(Canvas c);

	public abstract void renderAxisLine(Canvas c);
}
