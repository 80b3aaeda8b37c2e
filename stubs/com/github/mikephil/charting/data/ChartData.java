// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): x labels plus the data sets of one chart.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	protected List<String> mXVals;
	protected List<T> mDataSets;
	protected float mYMin = 0f, mYMax = 0f, mYValueSum = 0f;
	protected int mYValCount = 0;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
		calcMinMax();
	}

	protected static <S> List<S> toList(S dataSet) {
		List<S> _l = new ArrayList<S>();
		if (dataSet != null) _l.add(dataSet);
		return _l;
	}

	public void calcMinMax() {
		mYValueSum = 0f;
		mYValCount = 0;
		boolean _first = true;
		for (T _set : mDataSets) {
			_set.calcMinMax();
			mYValueSum += _set.getYValueSum();
			mYValCount += _set.getEntryCount();
			if (_set.getEntryCount() == 0) continue;
			mYMin = _first ? _set.getYMin() : Math.min(mYMin, _set.getYMin());
			mYMax = _first ? _set.getYMax() : Math.max(mYMax, _set.getYMax());
			_first = false;
		}
		if (_first) mYMin = mYMax = 0f;
	}

	public List<String> getXVals() { return mXVals; }
	public int getXValCount() { return mXVals.size(); }
	public List<T> getDataSets() { return mDataSets; }
	public int getDataSetCount() { return mDataSets.size(); }
	public float getYMin() { return mYMin; }
	public float getYMax() { return mYMax; }
	public float getYValueSum() { return mYValueSum; }
	public int getYValCount() { return mYValCount; }

	public T getDataSetByIndex(int index) {
		return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
	}

	public int getIndexOfDataSet(T dataSet) { return mDataSets.indexOf(dataSet); }

	/** The entry the highlight names, or null. */
	public Entry getEntryForHighlight(Highlight highlight) {
		T _set = getDataSetByIndex(highlight.getDataSetIndex());
		return _set == null ? null : _set.getEntryForXIndex(highlight.getXIndex());
	}

	public void setValueFormatter(ValueFormatter f) {
		for (T _set : mDataSets) _set.setValueFormatter(f);
	}

	/** In dp. */
	public void setValueTextSize(float size) {
		for (T _set : mDataSets) _set.setValueTextSize(size);
	}

	public void setValueTextColor(int color) {
		for (T _set : mDataSets) _set.setValueTextColor(color);
	}

	public void setValueTypeface(Typeface tf) {
		for (T _set : mDataSets) _set.setValueTypeface(tf);
	}

	public void setDrawValues(boolean enabled) {
		for (T _set : mDataSets) _set.setDrawValues(enabled);
	}
}
