/*
 * Walks each day selector's NextState cycle with the cycle helper, starting from a given state.
 * With SurpportHalftDay set, No steps through AM, PM and Whole and back to No, and each state has
 * its own tip text. With the flag cleared only Whole and No alternate, and SingleActionDaySelector
 * keeps that same two-state cycle.
 */
package com.sydavia.teamoa.action;

import static org.junit.Assert.assertEquals;

import Calendar.datepicker.entities.DateItemInfo.SelectState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The day selectors' state cycles: what one tap more makes of a day. */
@RunWith(RobolectricTestRunner.class)
public class DaySelectorTest {
	/**
	 * Records the state after each tap but not the starting one. For example, _from = No with 2
	 * taps on a whole-day selector gives [Whole, No].
	 */
	static List<SelectState> cycle(Calendar.datepicker.bizs.decors.CalendarItemAdapter _sel, SelectState _from, int _taps) {
		List<SelectState> _out = new ArrayList<>();
		SelectState _s = _from;
		for (int i = 0; i < _taps; i++) {
			_s = _sel.NextState(_s);
			_out.add(_s);
		}
		return _out;
	}

	@Test
	public void leaveCyclesThroughHalfDaysOtherFormsAndTheTeamCalendarOnlyOnAndOff() {
		ActionDaySelector _form = new ActionDaySelector(null);
		_form.SurpportHalftDay = true;
		assertEquals(List.of(SelectState.AM, SelectState.PM, SelectState.Whole, SelectState.No), cycle(_form, SelectState.No, 4));
		assertEquals(List.of("上午", "下午", "加班", ""), List.of(_form.getTipsText(SelectState.AM), _form.getTipsText(SelectState.PM),
				_form.getTipsText(SelectState.Whole), _form.getTipsText(SelectState.No)));
		_form.SurpportHalftDay = false;
		// Clearing the flag on the same instance changes its next cycle at once, so NextState
		// reads SurpportHalftDay on every call.
		assertEquals(List.of(SelectState.Whole, SelectState.No), cycle(_form, SelectState.No, 2));
		// a half day kept from a leave stays as it is
		assertEquals(List.of(SelectState.AM), cycle(_form, SelectState.AM, 1));
		assertEquals(List.of(SelectState.Whole, SelectState.No), cycle(new SingleActionDaySelector(null), SelectState.No, 2));
	}
}
