// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): base chart view; holds data, view port, highlights.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Every constructor calls init(), which subclasses extend to build their parts; subclass fields
 * are not yet initialised at that time. Drawing reads the fields (renderers, axes, transformers)
 * afresh each time, so a subclass may replace them after super(...).
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {

	protected T mData;
	protected ViewPortHandler mViewPortHandler;
	protected ChartAnimator mAnimator;
	protected DataRenderer mRenderer;
	protected Legend mLegend;
	/** What is highlighted; null or empty for nothing. */
	protected Highlight[] mIndicesToHightlight;
	protected boolean mLogEnabled = false;
	protected OnChartValueSelectedListener mSelectionListener;
	protected String mDescription = "Description";
	protected String mNoDataText = "No chart data available.";
	protected Paint mDescPaint;
	protected Paint mInfoPaint;
	protected float mDragDecelerationFrictionCoef = 0.9f;

	public Chart(Context context) {
		super(context);
		Utils.init(context);
		init();
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.init(context);
		init();
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Utils.init(context);
		init();
	}

	protected void init() {
		setWillNotDraw(false);
		mAnimator = new ChartAnimator();
		mViewPortHandler = new ViewPortHandler();
		mLegend = new Legend();
		mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDescPaint.setColor(Color.BLACK);
		mDescPaint.setTextAlign(Paint.Align.RIGHT);
		mDescPaint.setTextSize(Utils.convertDpToPixel(9f));
		mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setColor(Color.rgb(247, 189, 51));
		mInfoPaint.setTextAlign(Paint.Align.CENTER);
		mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
	}

	/** Sets the data and lays the chart out for it. Data sets without a value formatter get a plain one. */
	public void setData(T data) {
		// A null argument clears the data here, and the view then shows the no-data text; the
		// library instead logs an error and leaves the chart's data unchanged.
		mData = data;
		if (data != null) {
			ValueFormatter _default = defaultFormatter(data);
			for (DataSet<?> _set : data.getDataSets()) {
				if (_set.getValueFormatter() == null) _set.setValueFormatter(_default);
			}
			notifyDataSetChanged();
		}
		invalidate();
	}

	/** Whole numbers when every value is whole, else one decimal. */
	private static ValueFormatter defaultFormatter(ChartData<?> data) {
		boolean _whole = true;
		for (DataSet<?> _set : data.getDataSets()) {
			for (Entry _e : _set.getYVals()) {
				if (_e.getVal() != Math.round(_e.getVal())) _whole = false;
			}
		}
		// Here the number of decimals depends only on whether every value is whole; the library's
		// default formatter takes its decimals from the data's y minimum and maximum.
		final DecimalFormat _format = new DecimalFormat(_whole ? "###,###,##0" : "###,###,##0.0");
		return new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return _format.format(value);
			}
		};
	}

	public T getData() { return mData; }

	public boolean isEmpty() { return mData == null || mData.getYValCount() <= 0; }

	/** Recomputes ranges and offsets from the data. */
	public abstract void notifyDataSetChanged();

	protected abstract void calcMinMax();

	/** Sets the content rect (the view port's offsets) for the current data and size. */
	public abstract void calculateOffsets();

	/** Draws the data; the view has a size and data when this is called. */
	protected abstract void drawChart(Canvas c);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int _size = (int) Utils.convertDpToPixel(200f);
		setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), pickSize(_size, widthMeasureSpec)),
				Math.max(getSuggestedMinimumHeight(), pickSize(_size, heightMeasureSpec)));
	}

	/** The given size when exact, else the default size, bounded by an at-most limit. */
	private static int pickSize(int defaultSize, int spec) {
		int _mode = View.MeasureSpec.getMode(spec), _size = View.MeasureSpec.getSize(spec);
		if (_mode == View.MeasureSpec.EXACTLY) return _size;
		return _mode == View.MeasureSpec.AT_MOST ? Math.min(defaultSize, _size) : defaultSize;
	}

	/**
	 * The body is empty, so child views are never placed; the library's Chart lays each child out
	 * over the chart's own bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mViewPortHandler.setChartDimens(w, h);
		if (mData != null) notifyDataSetChanged();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData == null || !mViewPortHandler.hasChartDimens()) {
			if (mData == null && getWidth() > 0)
				canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
			return;
		}
		drawChart(canvas);
		if (mDescription != null && mDescription.length() > 0)
			canvas.drawText(mDescription, getWidth() - mViewPortHandler.offsetRight() - 10f,
					getHeight() - mViewPortHandler.offsetBottom() - 10f, mDescPaint);
	}

	public boolean valuesToHighlight() {
		return mIndicesToHightlight != null && mIndicesToHightlight.length > 0 && mIndicesToHightlight[0] != null;
	}

	/** As the library's: null while nothing was highlighted or after the highlights were cleared. */
	public Highlight[] getHighlighted() {
		return mIndicesToHightlight;
	}

	/** Highlights these entries (null for none), tells the listener and redraws. */
	public void highlightValues(Highlight[] highs) {
		mIndicesToHightlight = highs;
		if (mSelectionListener != null) {
			Entry _e = valuesToHighlight() && mData != null ? mData.getEntryForHighlight(highs[0]) : null;
			if (_e == null) mSelectionListener.onNothingSelected();
			else mSelectionListener.onValueSelected(_e, highs[0].getDataSetIndex(), highs[0]);
		}
		invalidate();
	}

	/** Animations apply at once in this stand-in. */
	public void animateX(int durationMillis) { mAnimator.animateX(durationMillis); invalidate(); }
	public void animateY(int durationMillis) { mAnimator.animateY(durationMillis); invalidate(); }
	public void animateXY(int durationMillisX, int durationMillisY) { mAnimator.animateXY(durationMillisX, durationMillisY); invalidate(); }

	public void setDescription(String desc) { mDescription = desc == null ? "" : desc; }
	public Legend getLegend() { return mLegend; }
	public RectF getContentRect() { return mViewPortHandler.getContentRect(); }
	/** Centre of the view. */
	public PointF getCenter() { return new PointF(getWidth() / 2f, getHeight() / 2f); }
	public int getXValCount() { return mData == null ? 0 : mData.getXValCount(); }

	/** Kept for the callers; this stand-in doesn't fling. */
	public void setDragDecelerationFrictionCoef(float coef) { mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef)); }
}
