/*
 * Configures a horizontal bar chart with fixed styling, left-aligned x-axis labels, hidden y-axes
 * and legend, and touch refused until enabled. Each constructor calls initCustomHorizontalBarChart
 * after the superclass has built its axes and transformers; that method swaps in the label
 * renderer and then applies the preset styles. setData hands the data to the superclass, finds the
 * largest value in the first data set, and passes a highlight for every entry equal to it to
 * highlightTouch. highlightTouch keeps only highlights that resolve to a matching entry and
 * notifies any selection listener. Touch dispatch follows the isClickable flag, which is false by
 * default.
 */
package com.sydavia.teamoa.uitool.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class CustomHorizontalBarChart extends HorizontalBarChart {
    private static final String TAG = "CustomHBarChart";
    /**
     * Gates dispatchTouchEvent; while false, every touch event is refused, so the chart does not
     * react to taps or drags.
     */
    private boolean isClickable = false;

    public CustomHorizontalBarChart(Context context) {
        super(context);
        initCustomHorizontalBarChart();
    }

    public CustomHorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomHorizontalBarChart();
    }

    public CustomHorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomHorizontalBarChart();
    }

    protected void initCustomHorizontalBarChart(){
        XAxis xAxis = getXAxis();
        xAxis.setTextSize(15f);
        xAxis.setTextColor(0xFF34536F);
        // Replaces the library's x-axis renderer using mViewPortHandler, mXAxis and
        // mLeftAxisTransformer, so it must run after super() has created them, which each
        // constructor ensures.
        mXAxisRenderer = new LeftAlignHorizontalXAxisRender(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);
        initForSpecial();
    }

    protected void initForSpecial() {
        setDrawBarShadow(false);
        setDrawValueAboveBar(true);
        setDescription("");
        setMaxVisibleValueCount(20);
        setPinchZoom(false);
        setDrawGridBackground(false);

        XAxis xl = getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        xl.setGridLineWidth(0.3f);

        YAxis yl = getAxisLeft();
        yl.setEnabled(false);

        YAxis yr = getAxisRight();
        yr.setEnabled(false);

        Legend l = getLegend();
        l.setEnabled(false);
    }

    /**
     * Precondition: data holds at least one data set. Only data set 0 is scanned, so maximum
     * values in other sets are never highlighted.
     */
    public void setData(BarData data){
        super.setData(data);

        /*get max value*/
        float max = -Float.MAX_VALUE;
        int index = 0;
        // Starting max at -Float.MAX_VALUE makes the first entry always win the first comparison,
        // even when every value is negative; for values 3, 7, 7, 2 max ends as 7.
        for(BarEntry be :data.getDataSets().get(0).getYVals()){
            if(max < be.getVal()){
                max = be.getVal();
            }
            index ++;
        }

        /*highlight max values*/
        index = 0;
        ArrayList<Highlight> list = new ArrayList<Highlight>();
        for(BarEntry be :data.getDataSets().get(0).getYVals()){
            // Uses <= so every entry tying the maximum is highlighted: for 3, 7, 7, 2 this adds
            // Highlight(1, 0) and Highlight(2, 0), both on data set 0.
            if(max <= be.getVal()){
                list.add(new Highlight(index , 0));
            }
            index ++;
        }
        highlightTouch(list);
    }

    /**
     * Takes a list rather than a single highlight. It drops any highlight whose entry cannot be
     * found or whose x-index differs from the highlight's, and calls the listener once per kept
     * highlight. A null list clears all highlights.
     */
    public void highlightTouch(ArrayList<Highlight> highs) {

        if (highs == null)
            mIndicesToHightlight = null;
        else {
            if (mLogEnabled)
                Log.i("MPAndroidChart", "Highlighted: " + highs.toString());

            ArrayList<Highlight> list = new ArrayList<Highlight>();
            for (int i = 0; i < highs.size(); i++) {

                Entry e = mData.getEntryForHighlight(highs.get(i));
                if (e == null || e.getXIndex() != highs.get(i).getXIndex())
                    continue;

                list.add(highs.get(i));
                mIndicesToHightlight = list.toArray(new Highlight[0]);

                if (mSelectionListener != null) {
                    // mIndicesToHightlight already holds the highlights kept so far, this one
                    // included.
                    if (!valuesToHighlight())
                        mSelectionListener.onNothingSelected();
                    else
                        mSelectionListener.onValueSelected(e, highs.get(i).getDataSetIndex(), highs.get(i));
                }
            }

            // Also covers the case where nothing was kept: the result is then an empty array,
            // replacing whatever highlights were set before.
            mIndicesToHightlight = list.toArray(new Highlight[0]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves the event unhandled, so the chart's own
        // touch handling never sees it.
        if (isClickable) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false ;
        }
    }

    /**
     * Reports the custom flag instead of View's clickable state, so calling setClickable does not
     * change what this returns.
     */
    @Override
    public boolean isClickable() {
        return isClickable;
    }

    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }
}
