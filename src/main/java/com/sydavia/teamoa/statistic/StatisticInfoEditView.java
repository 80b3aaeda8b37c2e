/*
 * A RelativeLayout that, once XML inflation is done, inflates its own input panel made of a title,
 * an edit field and a commit button. It can set the title and hint, turn the field into a date
 * field backed by a picker dialog, and move the panel up or down. The public fields stay null
 * until onFinishInflate runs outside edit mode, so the other methods need inflation to have
 * finished.
 */
package com.sydavia.teamoa.statistic;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.input.TimePickerDlg;

public class StatisticInfoEditView extends RelativeLayout implements
		View.OnClickListener {
	public EditText mContent = null;
	public TextView mTitle = null;
	public View mBtnCommit = null;
	TimePickerDlg mTimePicker = null;

	public StatisticInfoEditView(Context context) {
		super(context);
	}

	public StatisticInfoEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatisticInfoEditView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTitle(String _title, String _hint) {
		if (mTitle != null) {
			mTitle.setText(_title);
		}

		if (mContent != null) {
			mContent.setHint(_hint);
		}
		// This call is not null-checked, so setTitle must only be called after onFinishInflate.
		mContent.clearFocus();
	}

	private void HideSoftKb() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
	}

	/**
	 * The picker is created once, on first use. Each chosen date replaces the field text as
	 * "year-month-day" with no zero padding.
	 */
	private void showDateInputWindow() {
		HideSoftKb();
		if (mTimePicker == null) {

			mTimePicker = new TimePickerDlg(getContext());

			mTimePicker
					.setListener(new TimePickerDlg.OnDateChooseListener() {

						@Override
						public void onDateChoose(int year, int month, int day) {
							mContent.setText(year + "-" + month + "-" + day);
						}
					});
		}

		mTimePicker.showInput();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode() == false) {
			LayoutInflater.from(getContext()).inflate(
					R.layout.statics_info_input_panel, this);
			mContent = (EditText) findViewById(R.id.TextContentValue);
			mTitle = (TextView) findViewById(R.id.TextTitleTips);
			mBtnCommit = findViewById(R.id.BtnCommit);

			// The field accepts capitalised text by default. EnableDateInput replaces this with no
			// input type, so the keyboard does not open.
			mContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

			if (isInEditMode() == false) {
				ShadingApp.setDefaultFont(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		showDateInputWindow();
	}

	/**
	 * After this call, tapping the field opens the date picker instead of taking typed text.
	 */
	public void EnableDateInput() {
		mContent.setOnClickListener(this);
		mContent.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * Keeps the panel's current height and places its bottom at _newBottom. For a height of 200
	 * and a new bottom of 500, the top becomes 300. If the top would be 0 or less, the panel is
	 * not moved, and the placement lasts only until the next layout pass.
	 */
	public void setLocation(float _newBottom) {
		LinearLayout infoEditPanel = (LinearLayout) findViewById(R.id.EditPanel);
		float bottom = _newBottom;
		float height = infoEditPanel.getBottom() - infoEditPanel.getTop();
		float left = infoEditPanel.getLeft();
		float right = infoEditPanel.getRight();
		float top = bottom - height;
		if (top > 0) {
			infoEditPanel.layout((int) left, (int) top, (int) right,
					(int) bottom);
		}
	}
}
