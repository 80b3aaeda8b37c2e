/*
 * Draws x-axis labels in two rows: the usual label and, below it, a second label at the same index
 * from the axis's other-label list. The axis must be an XAxisExtends. The chart's highlights are
 * read so that first-row labels of highlighted x-indexes take the colour of the last highlight's
 * data set. The second row uses its own centred paint with the app's default font and is never
 * recoloured.
 */
package com.sydavia.teamoa.uitool.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sydavia.teamoa.data.ShadingApp;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.HashSet;
import java.util.Set;

public class TowLineXAxisRenderer extends XAxisRenderer {
    private VerticalBarChart mChart;
    private XAxisExtends mXAxis;
    protected Paint mAxisOtherLabelPaint;

    public TowLineXAxisRenderer(VerticalBarChart chart, ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
        mChart = chart;
        // The cast fails unless the axis is an XAxisExtends. It is kept in its own field to reach
        // getmOtherLabels, which the superclass field's type lacks.
        mXAxis = (XAxisExtends)xAxis;
        mAxisOtherLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisOtherLabelPaint.setTextAlign(Paint.Align.CENTER);
        ShadingApp.setDefaultFont(mAxisOtherLabelPaint);
    }

    public Paint getmAxisOtherLabelPaint(){
        return mAxisOtherLabelPaint;
    }

    protected void drawLabels(Canvas c, float pos) {
        final float[] position = new float[] {0, 0};
        float yoffset = com.github.mikephil.charting.utils.Utils.convertDpToPixel(4f);
        //get highlight value;
        Highlight[] highs = mChart.getHighlighted();
        Set<Integer> xIndex = new HashSet<>();
        int highlightColor = 0;
        for(int i = 0; highs != null && i < highs.length; i++){
            xIndex.add(highs[i].getXIndex());
            highlightColor = mChart.getBarData().getDataSetByIndex(highs[i].getDataSetIndex()).getHighLightColor();
        }

        // Steps by the label modulus, so with modulus 2 only every other index is labelled. The
        // other-label list needs an entry at each visited index.
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {

            position[0] = i;
            mTrans.pointValuesToPixel(position);

            if (mViewPortHandler.isInBoundsX(position[0])) {

                String label = mXAxis.getValues().get(i);
                String otherLabel = mXAxis.getmOtherLabels().get(i);
                // Adjusts only position[0], which the second row shares, so both rows move
                // together. The widths are measured with the first-row paint.
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                    // avoid clipping of the last
                    if (i == mXAxis.getValues().size() - 1 && mXAxis.getValues().size() > 1) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                        // Shifts the last label left by half its width only when it is wider than
                        // twice the right offset and would run past the chart's width.
                        if (width > mViewPortHandler.offsetRight() * 2
                                && position[0] + width > mViewPortHandler.getChartWidth())
                            position[0] -= width / 2;

                        // avoid clipping of the first
                    } else if (i == 0) {

                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        position[0] += width / 2;
                    }
                }
                int oldColorLabel = mAxisLabelPaint.getColor();
                if(xIndex.contains(i)){
                    mAxisLabelPaint.setColor(highlightColor);
                }
                c.drawText(label, position[0], pos, mAxisLabelPaint);
                // The second row sits one first-row label height plus 1.5 × 4dp below the first
                // baseline; at 2x density that is the label height plus 12px.
                c.drawText(otherLabel, position[0], (float) (pos+mXAxis.mLabelHeight+yoffset*1.5), mAxisOtherLabelPaint);
                // Restores the first-row paint colour, so the highlight colour does not carry over
                // to the next index.
                mAxisLabelPaint.setColor(oldColorLabel);
            }
        }
    }
}
