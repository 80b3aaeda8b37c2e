/*
 * Sets up the member edit screen's layout in a bare Activity and wires its editors through
 * VarInputHost.OnInit. Each case adds one TextView row registered with RegisteClickInput for an
 * input type, and tapping that row opens the matching picker. The wheels are turned and confirmed
 * with Hands, and the test reads what the picker wrote back into the row and into its
 * TextInputInfo. A last test checks the server form GetJsonValue gives each input type. open must
 * run before wheel, shown or ok, which look the picker up on the top activity.
 */
package com.sydavia.teamoa.input;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.input.CustomTextEditor.InputType;
import com.sydavia.teamoa.uitool.VarInputHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The rules the edit jobs rest on: the pickers' cascades and the strings they write (on the editors of
 * the member edit screen's layout, as a row of it opens them), and the value each input type sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerRulesTest {
	AppHost mHost = new AppHost();
	VarInputHost mInputs = new VarInputHost();
	/**
	 * The row the current picker writes into. It stays null until the first open, which is also
	 * how open knows the layout still needs setting up.
	 */
	TextView mRow;

	@After
	public void tearDown() {
		mHost.close();
	}

	/** The member edit screen's editors, with one row that opens the editor of that type holding _content. */
	TextInputView.TextInputInfo open(InputType _type, String _content, Object _object) {
		// Reuses the running activity, so a later open in the same test keeps its layout and
		// editors.
		Activity _a = mHost.top() != null ? mHost.top() : mHost.start(new Intent(), Activity.class, -1);
		if (mRow == null) {
			_a.setContentView(R.layout.activity_memeber_info_edit);
			mInputs.OnInit(_a, _a.findViewById(android.R.id.content));
		}
		ViewGroup _container = (ViewGroup) _a.findViewById(R.id.Container);
		// Removes the previous row, so only the new one sits in the container.
		_container.removeAllViews();
		mRow = new TextView(_a);
		mRow.setText(_content);
		// The minimum height gives the row a non-empty on-screen rectangle, which Hands.touch
		// requires.
		mRow.setMinHeight(100);
		_container.addView(mRow);
		TextInputView.TextInputInfo _info = new TextInputView.TextInputInfo();
		_info.mContent = _content;
		_info.mContentObject = _object;
		// _info is handed to the editors and also returned, so the test can read mContent after
		// the picker confirms.
		mInputs.RegisteClickInput(mRow, mRow, _type, _info, null);
		mHost.pump();
		Hands.tap(mHost, mRow);
		return _info;
	}

	WheelView wheel(int _picker, int _wheel) {
		// Searches inside the given picker's view, because the city and job pickers use the same
		// wheel ids.
		return (WheelView) mHost.top().findViewById(_picker).findViewById(_wheel);
	}

	List<String> shown(int _picker, int... _wheels) {
		String[] _out = new String[_wheels.length];
		for (int i = 0; i < _wheels.length; i++) {
			_out[i] = wheel(_picker, _wheels[i]).getSelectedText();
		}
		return Arrays.asList(_out);
	}

	void ok(int _picker) {
		Hands.tap(mHost, mHost.top().findViewById(_picker).findViewById(R.id.view_picker_ok));
	}

	/**
	 * The wheel ids of the cascading pickers; the date picker uses year, month and day instead.
	 */
	static final int W0 = R.id.wheel_view_0, W1 = R.id.wheel_view_1, W2 = R.id.wheel_view_2;

	@Test
	public void theCityPickerCascadesAndWritesProvinceCityDistrictOrMunicipalityDistrict() {
		TextInputView.TextInputInfo _info = open(InputType.City, "", null);
		int _city = R.id.InputCityPicker;
		// A fresh picker starts on the first entry at each level. Turning a higher wheel resets
		// the lower ones to their first entries, as 广东省 brings 广州市 and 越秀区.
		assertEquals(Arrays.asList("北京市", "北京市", "东城区"), shown(_city, W0, W1, W2));
		Hands.turn(mHost, wheel(_city, W0), "广东省");
		assertEquals(Arrays.asList("广东省", "广州市", "越秀区"), shown(_city, W0, W1, W2));
		Hands.turn(mHost, wheel(_city, W1), "深圳市");
		assertEquals(Arrays.asList("广东省", "深圳市", "福田区"), shown(_city, W0, W1, W2));
		Hands.turn(mHost, wheel(_city, W2), "南山区");
		ok(_city);
		// Both the row and _info.mContent receive the province, city and district joined by single
		// spaces.
		assertEquals("广东省 深圳市 南山区", mRow.getText().toString());
		assertEquals("广东省 深圳市 南山区", _info.mContent);

		// a value is shown again where it was: three parts, or two for a municipality
		open(InputType.City, "浙江省 宁波市 鄞州区", null);
		assertEquals(Arrays.asList("浙江省", "宁波市", "鄞州区"), shown(_city, W0, W1, W2));
		ok(_city);
		assertEquals("浙江省 宁波市 鄞州区", mRow.getText().toString());
		// A municipality has two parts. Both of the first two wheels show 上海市, and the written
		// value drops the repeat, giving 上海市 静安区.
		open(InputType.City, "上海市 浦东新区", null);
		assertEquals(Arrays.asList("上海市", "上海市", "浦东新区"), shown(_city, W0, W1, W2));
		Hands.turn(mHost, wheel(_city, W2), "静安区");
		ok(_city);
		assertEquals("上海市 静安区", mRow.getText().toString());
	}

	@Test
	public void theJobPickerCascadesAndWritesCategoryDirectionTitle() {
		int _job = R.id.InputJob;
		open(InputType.Job, "", null);
		assertEquals(Arrays.asList("技术", "后端开发", "Java工程师"), shown(_job, W0, W1, W2));
		Hands.turn(mHost, wheel(_job, W0), "职能");
		assertEquals(Arrays.asList("职能", "人事行政", "人事专员"), shown(_job, W0, W1, W2));
		Hands.turn(mHost, wheel(_job, W1), "财务");
		Hands.turn(mHost, wheel(_job, W2), "出纳");
		ok(_job);
		// Job levels are joined with | rather than spaces.
		assertEquals("职能|财务|出纳", mRow.getText().toString());

		// the stored title (the picker's own "a|b|c") is shown again where it was
		open(InputType.Job, "iOS工程师", "技术|移动开发|iOS工程师");
		assertEquals(Arrays.asList("技术", "移动开发", "iOS工程师"), shown(_job, W0, W1, W2));
	}

	@Test
	public void theDatePickerWritesYearMonthDayAndOffersNoDayAfterToday() {
		Calendar _now = Calendar.getInstance();
		int _time = R.id.InputTimePicker;
		open(InputType.Date, "", null);
		Hands.turn(mHost, wheel(_time, R.id.year), "2015");
		Hands.turn(mHost, wheel(_time, R.id.month), "2");
		Hands.turn(mHost, wheel(_time, R.id.day), "28");
		// February 2015 has 28 days
		Hands.touch(mHost, wheel(_time, R.id.day), wheel(_time, R.id.day).getHeight() / 5f);
		assertEquals("28", wheel(_time, R.id.day).getSelectedText());
		// Dates are written as year-month-day without zero padding, as 2015-2-28.
		ok(_time);
		assertEquals("2015-2-28", mRow.getText().toString());

		// today is the last day offered: the wheels stop there
		open(InputType.Date, "", null);
		// Calendar counts months from 0, hence the + 1. The texts are unpadded, to match the wheel
		// rows.
		String[] _today = {String.valueOf(_now.get(Calendar.YEAR)), String.valueOf(_now.get(Calendar.MONTH) + 1), String.valueOf(_now.get(Calendar.DAY_OF_MONTH))};
		int[] _wheels = {R.id.year, R.id.month, R.id.day};
		for (int i = 0; i < 3; i++) {
			WheelView _w = wheel(_time, _wheels[i]);
			Hands.turn(mHost, _w, _today[i]);
			// The year wheel is touched one row above its middle, and the month and day wheels one
			// row below. Each touch must leave today's value selected, so no later row lies next
			// to it.
			Hands.touch(mHost, _w, -_w.getHeight() / 5f * (i == 0 ? 1 : -1));
			assertEquals(_today[i], _w.getSelectedText());
		}

		// where any date is allowed (a project's start), next year is offered
		((TimePicker) mHost.top().findViewById(_time)).allowAnyDate(true);
		Hands.turn(mHost, wheel(_time, R.id.year), String.valueOf(_now.get(Calendar.YEAR) + 1));
	}

	@Test
	public void eachInputTypeGoesToTheServerInItsOwnForm() {
		// A date gains a midnight time. Sex, ArtOfScene and Marriage send 0 or 1 for their two
		// texts, while City, Job, Graduate and PhoneNo send the text unchanged.
		assertEquals("2015-2-28 00:00:00", VarInputHost.GetJsonValue("2015-2-28", InputType.Date));
		assertEquals("0", VarInputHost.GetJsonValue("男", InputType.Sex));
		assertEquals("1", VarInputHost.GetJsonValue("女", InputType.Sex));
		assertEquals("0", VarInputHost.GetJsonValue("文科", InputType.ArtOfScene));
		assertEquals("1", VarInputHost.GetJsonValue("理科", InputType.ArtOfScene));
		assertEquals("0", VarInputHost.GetJsonValue("未婚", InputType.Marriage));
		assertEquals("1", VarInputHost.GetJsonValue("已婚", InputType.Marriage));
		assertEquals("广东省 深圳市 南山区", VarInputHost.GetJsonValue("广东省 深圳市 南山区", InputType.City));
		assertEquals("职能|财务|出纳", VarInputHost.GetJsonValue("职能|财务|出纳", InputType.Job));
		assertEquals("本科", VarInputHost.GetJsonValue("本科", InputType.Graduate));
		assertEquals("13900001111", VarInputHost.GetJsonValue("13900001111", InputType.PhoneNo));
	}
}
