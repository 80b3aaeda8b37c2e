// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): draws horizontal bars and their values.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.BarDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Its transformer has the value on x and the bar slot on y, so bars grow to the right. */
public class HorizontalBarChartRenderer extends BarChartRenderer {

	public HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(chart, animator, viewPortHandler);
	}

	@Override
	protected void prepareBar(float x, float y1, float y2, float barSpace, Transformer trans) {
		float _half = 0.5f - barSpace / 2f;
		mBarRect.set(Math.min(y1, y2), x + _half, Math.max(y1, y2), x - _half);
		trans.rectValueToPixel(mBarRect);
	}

	@Override
	protected void prepareShadow(RectF bar, RectF shadow) {
		shadow.set(mViewPortHandler.contentLeft(), bar.top, mViewPortHandler.contentRight(), bar.bottom);
	}

	@Override
	public float[] getTransformedValues(Transformer trans, List<BarEntry> entries, int dataSetIndex) {
		return trans.generateTransformedValuesHorizontalBarChart(entries, dataSetIndex, mChart.getBarData(), mAnimator.getPhaseY());
	}

	/** Right of the bar's end when up is true (else left of it), centred on the bar. */
	@Override
	protected void drawValueAt(Canvas c, String text, float x, float y, boolean up, float offset) {
		mValuePaint.setTextAlign(up ? Paint.Align.LEFT : Paint.Align.RIGHT);
		float _h = Utils.calcTextHeight(mValuePaint, "8");
		drawValue(c, text, up ? x + offset : x - offset, y + _h / 2f);
	}
}
