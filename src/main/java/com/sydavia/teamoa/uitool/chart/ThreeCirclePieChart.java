/*
 * Sets up a pie chart that draws through ThreeCirclePieChartRender and holds the two radius
 * fractions that renderer reads. Each constructor installs the renderer and then applies fixed
 * styling: percent values, a transparent hole, rotation starting at the top, and no legend or
 * description. Touch input is refused unless setIsClickable(true) is called.
 */
package com.sydavia.teamoa.uitool.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;

public class ThreeCirclePieChart extends PieChart {
    private static final String TAG = "ThreeCirclePieChart";
    /**
     * Fraction of the circle box's width and height inset on each side for the main wedges; 0.05
     * leaves 90% of the box.
     */
    private float circle1Radius = 0.05f ;
    /**
     * Inset fraction for the inner wedges. At 0.19 they span 62% of the box, so the main colour
     * shows as an outer band 14% of the box wide on each side.
     */
    private float circle2Radius = 0.19f ;
    private boolean isClickable = false;

    public ThreeCirclePieChart(Context context) {
        super(context);
        initThrreCirclePieChart();
    }

    public ThreeCirclePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThrreCirclePieChart();
    }

    public ThreeCirclePieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThrreCirclePieChart();
    }

    private void initThrreCirclePieChart() {
        // Replaces the default renderer with one built from mAnimator and mViewPortHandler, which
        // the superclass constructor sets, so this must run after super().
        mRenderer = new ThreeCirclePieChartRender(this, mAnimator, mViewPortHandler);
        initForSpecial();
    }

    public void initForSpecial() {
        Log.d(TAG," initForSpecial");
        setUsePercentValues(true);
        setDescription("");
        setDragDecelerationFrictionCoef(0.95f);
        setDrawHoleEnabled(true);
        setHoleColorTransparent(true);
        setTransparentCircleColor(Color.WHITE);
        setTransparentCircleAlpha(110);
        setHoleRadius(30f);
        setTransparentCircleRadius(31f);
        setDrawCenterText(false);
        setEnabled(false);
        // -90 degrees puts the first slice's start at twelve o'clock, since Android arc angles are
        // measured clockwise from three o'clock.
        setRotationAngle(-90f);
        setRotationEnabled(true);

        Legend l = getLegend();
        l.setEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isClickable) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false ;
        }
    }

    public float getCircle1Radius() {
        return circle1Radius;
    }

    public void setCircle1Radius(float circle1Radius) {
        // intentionally ignored: the outer circle radius is fixed
    }

    public float getCircle2Radius() {
        return circle2Radius;
    }

    /**
     * Takes effect at the next draw, because the renderer reads this value each time it draws a
     * slice.
     */
    public void setCircle2Radius(float circle2Radius) {
        this.circle2Radius = circle2Radius;
    }

    @Override
    public boolean isClickable() {
        return isClickable;
    }

    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }
 }
