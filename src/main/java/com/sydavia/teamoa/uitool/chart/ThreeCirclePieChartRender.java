/*
 * Draws pie slices as two concentric wedges per entry over a grey disc, and suppresses value
 * labels unless they are enabled. For each data set, drawDataSet first paints the full disc, then
 * walks the entries with a running start angle taken from the chart's rotation. Each non-zero,
 * non-highlighted slice gets a large wedge in the entry's colour and a smaller wedge, inset by the
 * chart's second radius fraction, in the colour found entries.size() positions later in the data
 * set's colour list. Highlighted and near-zero slices get no wedges here.
 */
package com.sydavia.teamoa.uitool.chart;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class ThreeCirclePieChartRender extends PieChartRenderer {
    private static final String TAG = "CirclePieChartRender";
    /**
     * Cast of the chart passed to the constructor, so construction throws ClassCastException for
     * any PieChart that is not a ThreeCirclePieChart.
     */
    private ThreeCirclePieChart mChart;
    private RectF drawRect = new RectF();
    private boolean isDrawValue = false;
    private ColorMatrix colorMatrix;
    private ColorMatrixColorFilter colorFilter;
    private LightingColorFilter lightingColorFilter;

    public ThreeCirclePieChartRender(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        mChart = (ThreeCirclePieChart)chart;

        colorMatrix = new ColorMatrix(new float[]{
            1.438f, -0.122f, -0.016f, 0f, -0.03f,
            -0.062f, 1.378f, -0.016f, 0f, 0.05f,
            -0.062f, -0.122f, 1.483f, 0f, -0.02f,
            0f, 0f, 0f, 1f, 0f
        });
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        lightingColorFilter = new LightingColorFilter(0xffffffff, 0x77222222);
    }

    @Override
    protected void drawDataSet(Canvas c, PieDataSet dataSet) {
        float angle = mChart.getRotationAngle();
        List<Entry> entries = dataSet.getYVals();
        float[] drawAngles = mChart.getDrawAngles();

        /* draw base */
        mRenderPaint.setColor(0xFFF1F2ED);   //把颜色设为灰色
        // Painted before any slice, so the grey shows through slice spacing and wherever an entry
        // is zero or highlighted.
        mBitmapCanvas.drawCircle(mChart.getCenter().x, mChart.getCenter().y, mChart.getRadius(), mRenderPaint);

        for (int j = 0; j < entries.size(); j++) {
            // drawAngles[j] is the sweep of entry j in degrees, so that array must line up one to
            // one with entries.
            float newangle = drawAngles[j];
            float sliceSpace = dataSet.getSliceSpace();
            Entry e = entries.get(j);
            // Skipped entries get no wedges, but the angle still advances below, so later slices
            // keep their positions.
            if (Math.abs(e.getVal()) > 0.000001 && !mChart.needsHighlight(e.getXIndex(), mChart.getData().getIndexOfDataSet(dataSet)))
            {
                mRenderPaint.setColor(dataSet.getColor(j));
                RectF rect = mChart.getCircleBox();

                /* draw main circle */
                drawRect.left = rect.left + rect.width()*mChart.getCircle1Radius();
                drawRect.right = rect.right - rect.width()*mChart.getCircle1Radius();
                drawRect.top = rect.top + rect.height()*mChart.getCircle1Radius();
                drawRect.bottom = rect.bottom - rect.height()*mChart.getCircle1Radius();
                // Start and sweep are both scaled by phaseY, so during an animation the slices
                // grow and sweep out from 0 together. Half the slice space is added to the start
                // and half is taken off the sweep.
                mBitmapCanvas.drawArc(drawRect, (angle + sliceSpace / 2f) * mAnimator.getPhaseY(),
                        (newangle - sliceSpace / 2f) * mAnimator.getPhaseY(), true, mRenderPaint);

                /* draw inner circle */
                mRenderPaint.setColor(dataSet.getColor(entries.size() + j));    //设置颜色
                rect = mChart.getCircleBox();
                drawRect.left = rect.left + rect.width() * mChart.getCircle2Radius();
                drawRect.right = rect.right - rect.width() * mChart.getCircle2Radius();
                drawRect.top = rect.top + rect.height() * mChart.getCircle2Radius();
                drawRect.bottom = rect.bottom - rect.height() * mChart.getCircle2Radius();

                // Clears any filter left on the shared paint, so the inner wedge is painted in its
                // plain colour.
                mRenderPaint.setColorFilter(null);
                mBitmapCanvas.drawArc(drawRect, (angle + sliceSpace / 2f) * mAnimator.getPhaseY(),
                        (newangle - sliceSpace / 2f) * mAnimator.getPhaseY(), true, mRenderPaint);

            }

            // The advance uses phaseX, while the drawn angles use phaseY.
            angle += newangle * mAnimator.getPhaseX();
        }
    }

    @Override
    public void drawValues(Canvas c) {
        // Value labels are off by default; setIsDrawValue(true) restores the library's label
        // drawing.
        if (isDrawValue) {
            super.drawValues(c);
        }
    }

    public boolean isDrawValue() {
        return isDrawValue;
    }

    public void setIsDrawValue(boolean isDrawValue) {
        this.isDrawValue = isDrawValue;
    }

}
