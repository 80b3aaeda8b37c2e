/*
 * Computes bar value positions like the library's transformer, then pins every point's y to the
 * top of the content area while keeping each bar's x. Any renderer that takes its value positions
 * from this transformer places them along the chart's top edge.
 */
package com.sydavia.teamoa.uitool.chart;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class TopValueTransformer extends Transformer {
    private static final String TAG = "TopValueTransformer";

    public TopValueTransformer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }

    public float[] generateTransformedValuesBarChart(List<? extends Entry> entries,
            int dataSet, BarData bd, float phaseY) {

        float[] valuePoints = super.generateTransformedValuesBarChart(entries, dataSet, bd, phaseY);

        for (int j = 0; j < valuePoints.length; j += 2) {
            valuePoints[j + 1] = mViewPortHandler.contentTop();
        }
        return valuePoints;
    }


}
