/*
 * Draws bar value labels like the library's bar renderer, but paints the labels of highlighted
 * bars in a highlight colour. The chart must be a VerticalBarChart; its current highlights are
 * read into a map from x-index to data set index, and the colour is taken from the data set of the
 * last highlight. Each data set with value drawing on is then converted to pixel points through
 * the chart's transformer, and each label is offset above or below its bar. Points outside the
 * content area are skipped, and stacked entries get one label per stack segment.
 */
package com.sydavia.teamoa.uitool.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopValueBarChartRender extends BarChartRenderer {

    public TopValueBarChartRender(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas canvas) {

        // if values are drawn
        if (passesCheck()) {

            List<BarDataSet> dataSets = mChart.getBarData().getDataSets();

            final boolean drawValueAboveBar = mChart.isDrawValueAboveBarEnabled();

            // Gap of 4.5dp between a bar's end and its label.
            float valueOffsetPlus = Utils.convertDpToPixel(4.5f);

            //get highlight value;
            final VerticalBarChart chart = (VerticalBarChart)mChart;
            // mChart must be a VerticalBarChart, or the cast just above throws. getHighlighted may
            // return null, which the loop below treats as no highlights.
            Highlight[] highs = chart.getHighlighted();
            Map<Integer, Integer> xIndex = new HashMap<>();
            int highlightColor = 0;
            for(int i = 0; highs != null && i < highs.length; i++){
                // Only one data set index is kept per x-index, so when two highlights share an
                // x-index the later one wins. highlightColor likewise ends as the last highlight's
                // data set colour.
                xIndex.put(highs[i].getXIndex(), highs[i].getDataSetIndex());
                highlightColor = mChart.getBarData().getDataSetByIndex(highs[i].getDataSetIndex()).getHighLightColor();
            }

            for (int i = 0; i < mChart.getBarData().getDataSetCount(); i++) {

                BarDataSet dataSet = dataSets.get(i);

                if (!dataSet.isDrawValuesEnabled())
                    continue;

                applyValueTextStyle(dataSet);

                boolean isInverted = mChart.isInverted(dataSet.getAxisDependency());

                // calculate the correct offset depending on the draw position of the value
                float valueTextHeight = Utils.calcTextHeight(mValuePaint, "8");
                // Screen y grows downward, so a label above a positive bar moves up by the gap,
                // and a label below moves down by the gap plus the text height. For example, with
                // 12px text and a 9px gap, posOffset is -9 above the bar or 21 below it.
                float posOffset = drawValueAboveBar ? -valueOffsetPlus : (valueTextHeight + valueOffsetPlus);
                float negOffset = drawValueAboveBar ? (valueTextHeight + valueOffsetPlus) : -valueOffsetPlus;
                if (isInverted) {
                    // On an inverted axis the bars grow downward, so each offset is mirrored and
                    // shifted by the text height: -9 becomes 9 - 12 = -3.
                    posOffset = -posOffset - valueTextHeight;
                    negOffset = -negOffset - valueTextHeight;
                }

                ValueFormatter formatter = dataSet.getValueFormatter();

                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                List<BarEntry> entries = dataSet.getYVals();

                // valuePoints holds x, y pixel pairs, so entry j/2 sits at indexes j and j+1.
                float[] valuePoints = getTransformedValues(trans, entries, i);

                if (!dataSet.isStacked()) {

                    // phaseX limits how many points are labelled during an x animation: with 10
                    // points and phase 0.5 the bound is 10, so only the first 5 pairs are visited.
                    for (int j = 0; j < valuePoints.length * mAnimator.getPhaseX(); j += 2) {

                        // Points run in x order, so once one lies past the right edge all later
                        // ones do too and the loop stops. Points left of the content area or off
                        // it vertically are only skipped.
                        if (!mViewPortHandler.isInBoundsRight(valuePoints[j]))
                            break;

                        if (!mViewPortHandler.isInBoundsY(valuePoints[j + 1]) || !mViewPortHandler.isInBoundsLeft(valuePoints[j]))
                            continue;

                        float val = entries.get(j / 2).getVal();
                        int oldColor = mValuePaint.getColor();
                        // Recolours only a label whose x-index and data set both match a
                        // highlight. Comparing the Integer to an int unboxes it, so the null check
                        // must come first.
                        if(xIndex.get(j/2) != null && xIndex.get(j/2) == i){
                            mValuePaint.setColor(highlightColor);
                        }
                        drawValue(canvas, formatter.getFormattedValue(val),
                                valuePoints[j],
                                valuePoints[j + 1] + (val >= 0 ? posOffset : negOffset));
                        // Restores the paint colour, so the highlight colour does not carry over
                        // to the next label.
                        mValuePaint.setColor(oldColor);
                    }

                } else {

                    // if each value of a potential stack should be drawn
                    for (int j = 0; j < (valuePoints.length - 1) * mAnimator.getPhaseX(); j += 2) {

                        BarEntry e = entries.get(j / 2);

                        float[] vals = e.getVals();

                        // we still draw stacked bars, but there is one
                        // non-stacked
                        // in between
                        if (vals == null) {

                            if (!mViewPortHandler.isInBoundsRight(valuePoints[j]))
                                break;

                            if (!mViewPortHandler.isInBoundsY(valuePoints[j + 1])
                                    || !mViewPortHandler.isInBoundsLeft(valuePoints[j]))
                                continue;

                            // An entry without stack values inside a stacked set is labelled like
                            // a plain bar, and without the highlight colour.
                            String formattedValue = formatter.getFormattedValue(e.getVal());
                            drawValue(canvas, formattedValue, valuePoints[j],
                                    valuePoints[j + 1] + (e.getVal() >= 0 ? posOffset : negOffset));

                        } else {

                            float[] transformed = new float[vals.length * 2];

                            float posY = 0f;
                            // Positive segments stack up from 0, and negative ones start at minus
                            // the negative sum. For vals {3, -2, 4, -1}, whose negative sum is 3,
                            // the y values come out as 3, -3, 7, -1.
                            float negY = -e.getNegativeSum();

                            int k = 0;
                            for (int idx = 0; k < transformed.length; idx++) {

                                float value = vals[idx];
                                float y;

                                if (value >= 0.0f) {
                                    posY += value;
                                    y = posY;
                                } else {
                                    y = negY;
                                    negY -= value;
                                }

                                // Only the y of each pair is filled; x stays 0 because each
                                // label's x is taken from valuePoints[j] instead.
                                transformed[k + 1] = y * mAnimator.getPhaseY();
                                k += 2;
                            }

                            // Converts the segment values to pixels in place, with phaseY already
                            // applied above.
                            trans.pointValuesToPixel(transformed);

                            for (int k2 = 0; k2 < transformed.length; k2 += 2) {

                                final float val = vals[k2 / 2];
                                final float x = valuePoints[j];
                                // Every segment of a stack shares the bar's x, and each gets its
                                // own y offset by the sign of its value.
                                final float y = transformed[k2 + 1] + (val >= 0 ? posOffset : negOffset);

                                if (!mViewPortHandler.isInBoundsRight(x))
                                    break;

                                if (!mViewPortHandler.isInBoundsY(y) || !mViewPortHandler.isInBoundsLeft(x))
                                    continue;
                                int oldColor = mValuePaint.getColor();
                                // Same highlight test as in the non-stacked path, applied to every
                                // segment label of a highlighted bar.
                                if(xIndex.get(j/2) != null && xIndex.get(j/2) == i){
                                    mValuePaint.setColor(highlightColor);
                                }
                                drawValue(canvas, formatter.getFormattedValue(vals[k2 / 2]), x, y);
                                mValuePaint.setColor(oldColor);
                            }
                        }
                    }
                }
            }
        }
    }

}
