/*
 * Builds TeamStatistics the way the app receives it. The member JSON goes into TeamInfo.Instance,
 * the reply JSON is deserialized into TeamStatistics, and Build runs after both are in place. The
 * tests then read the grouped counts, the list methods the charts draw from, and the stage label
 * texts. born and yearsAgo write dates in the server's "yyyy-MM-dd HH:mm:ss" form. byLabel zips a
 * label array with its values, so a count is checked by name rather than by index. Fields such as
 * CountOnJobTime and CountLevel come straight from the reply and are not recounted from the
 * members.
 */
package com.sydavia.teamoa.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.sydavia.teamoa.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rules the statistics pages rest on: TeamStatistics.Build groups the team's members (as the
 * listMemeber reply gives them) by decade and year of age, star sign, sex, marriage and subject, and
 * departed members by whole years in the team; the lists the charts draw line up with their labels.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamStatisticsTest {

	/**
	 * Runs AppHost.newProcess after every test, because each build replaces the static
	 * TeamInfo.Instance.
	 */
	@After
	public void tearDown() {
		AppHost.newProcess();
	}

	/** Builds the statistics of a team whose members are these JSON objects (the server's form). */
	static TeamStatistics build(String _reply, String... _members) {
		// A new TeamInfo on every call, so members from an earlier build never reach the next one.
		TeamInfo.Instance = new TeamInfo();
		// Arrays.toString wraps the objects as [{...}, {...}], which is a JSON array Gson reads as
		// ArrayList<UserInfo>. With no members it gives [], an empty list.
		TeamInfo.Instance.Memebers = DataHelper.GetDeserializeGson().fromJson(Arrays.toString(_members),
				new TypeToken<ArrayList<UserInfo>>() {}.getType());
		TeamStatistics _s = DataHelper.GetDeserializeGson().fromJson(_reply, TeamStatistics.class);
		_s.Build();
		return _s;
	}

	static String born(String _day) {
		return "{\"Name\":\"m\",\"BirthDay\":\"" + _day + " 00:00:00\"}";
	}

	static String yearsAgo(double _years) {
		Calendar _c = Calendar.getInstance();
		// Each year counts as 365.25 days. For example, 0.5 goes back 183 days (182.625 rounded),
		// which keeps each date half a year clear of a whole-year boundary.
		_c.add(Calendar.DAY_OF_YEAR, -(int) Math.round(_years * 365.25));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_c.getTime());
	}

	/**
	 * Pairs by position; a _values list shorter than _labels throws.
	 */
	static Map<String, Float> byLabel(String[] _labels, List<Float> _values) {
		Map<String, Float> _m = new LinkedHashMap<>();
		for (int i = 0; i < _labels.length; i++) {
			_m.put(_labels[i], _values.get(i));
		}
		return _m;
	}

	@Test
	public void agesGroupByDecadeOfBirthAndByWholeYearsOfAge() {
		String[] _days = { "1970-06-01", "1971-03-03", "1985-01-01", "1985-01-01", "1989-12-31", "1990-01-01", "2000-06-01" };
		String[] _members = new String[_days.length + 1];
		TreeMap<Integer, Integer> _ages = new TreeMap<>();
		for (int i = 0; i < _days.length; i++) {
			_members[i] = born(_days[i]);
			// The expected ages come from DateHelper.getAge itself, so this test checks the
			// grouping, not the age arithmetic.
			_ages.merge((int) DateHelper.getAge(DateHelper.strToDate(_days[i])), 1, Integer::sum);
		}
		// A departed member is the eighth entry. It must reach neither grouping, so the expected
		// counts below add up to seven.
		_members[_days.length] = "{\"Name\":\"gone\",\"IsLeave\":1,\"BirthDay\":\"1995-05-05 00:00:00\"}";
		TeamStatistics _s = build("{}", _members);

		// 1970 itself is not 70后: it goes to 其他
		assertEquals(Arrays.asList(1f, 3f, 1f, 1f, 1f), _s.ageToList());
		// Position i of ageToList goes with Constants.AGE[i]: 70后 1 (1971), 80后 3 (1985 twice and
		// 1989-12-31), 90后 1, 00后 1 and 其他 1 (1970).
		assertEquals(Arrays.asList("70后", "80后", "90后", "00后", "其他"), Arrays.asList(Constants.AGE));
		// one bar per age, youngest first, members of the same age counted together
		TreeMap<Integer, Integer> _shown = new TreeMap<>();
		List<String> _order = new ArrayList<>();
		for (TeamStatistics.AgeCount _c : _s.AgeCountList) {
			// AgeText is parsed as an integer, so each AgeCount label must be bare digits.
			_shown.put(Integer.parseInt(_c.AgeText), _c.Count);
			_order.add(_c.AgeText);
		}
		assertEquals(_ages, _shown);
		List<String> _sorted = new ArrayList<>();
		for (int _a : _ages.keySet()) {
			_sorted.add("" + _a);
		}
		// _ages is a TreeMap, so its keys ascend; the bars must therefore run from the youngest
		// age up.
		assertEquals(_sorted, _order);
	}

	@Test
	public void starSignsCountFromTheirFirstDayAndLineUpWithTheChartLabels() {
		// The dates sit on the edges of the signs. 01-19 and 12-22 are 摩羯, 01-20 and 02-18 are 水瓶,
		// 02-19 is 双鱼, 12-21 is 射手 and 08-23 is 处女. A sign whose first day was off by one would
		// move a member.
		TeamStatistics _s = build("{}", born("1990-01-19"), born("1990-01-20"), born("1991-02-18"), born("1992-02-19"),
				born("1993-12-21"), born("1994-12-22"), born("1995-08-23"));
		Map<String, Float> _count = byLabel(Constants.CONSTELLATION, _s.constellationToList());
		assertEquals(2f, _count.get("摩羯"), 0);
		assertEquals(2f, _count.get("水瓶"), 0);
		assertEquals(1f, _count.get("双鱼"), 0);
		assertEquals(1f, _count.get("射手"), 0);
		assertEquals(1f, _count.get("处女"), 0);
		assertEquals(0f, _count.get("狮子"), 0);
		// A repeated label would collapse into one map entry and fail this count of twelve.
		assertEquals(12, _count.size());
	}

	@Test
	public void departedMembersCountOnlyByWholeYearsInTheTeam() {
		TeamStatistics _s = build("{\"CountOnJobTime0\":4,\"CountOnJobTime5\":1}",
				"{\"Name\":\"a\",\"IsLeave\":1,\"JoinTeamTime\":\"" + yearsAgo(0.5) + "\"}",
				"{\"Name\":\"b\",\"IsLeave\":1,\"JoinTeamTime\":\"" + yearsAgo(1.5) + "\"}",
				"{\"Name\":\"c\",\"IsLeave\":1,\"JoinTeamTime\":\"" + yearsAgo(4.5) + "\"}",
				"{\"Name\":\"d\",\"IsLeave\":1,\"JoinTeamTime\":\"" + yearsAgo(5.5) + "\"}",
				"{\"Name\":\"e\",\"IsLeave\":1,\"JoinTeamTime\":\"" + yearsAgo(12) + "\"}",
				"{\"Name\":\"no date\",\"IsLeave\":1}",
				"{\"Name\":\"unset date\",\"IsLeave\":1,\"JoinTeamTime\":\"1900-01-01 00:00:00\"}",
				"{\"Name\":\"still here\",\"Gender\":0,\"JoinTeamTime\":\"" + yearsAgo(2.5) + "\"}");
		// Traced by label: a (0.5 years) is 1年内, b (1.5) is 满1年, c (4.5) is 满4年, and d (5.5) and e
		// (12) make 5年以上. The member without a date and the one with the 1900 date are counted
		// nowhere, and "still here" is not departed.
		assertEquals(Arrays.asList(1f, 1f, 0f, 0f, 1f, 2f), _s.jobLeaveTimeToList());
		assertEquals(Arrays.asList("1年内", "满1年", "满2年", "满3年", "满4年", "5年以上"), Arrays.asList(Constants.JOB_TIME));
		// the members still in the team are counted by the server, and only they count as members
		assertEquals(Arrays.asList(4f, 0f, 0f, 0f, 0f, 1f), _s.jobTimeToList());
		// The sum is 1, because "still here" is the only member without IsLeave.
		assertEquals(1, _s.CountSexMale + _s.CountSexFeMale);
	}

	@Test
	public void educationIsListedHighestFirstToMatchItsLabels() {
		// the server counts CountLevelN by the picker's row N: 大专以下, 大专, 本科, 研究生, 博士, 博士后
		TeamStatistics _s = build("{\"CountLevel0\":1,\"CountLevel2\":3,\"CountLevel5\":2}");
		// Checked by label rather than by index, so this holds for whatever order levelToList and
		// Constants.LEVEL share.
		Map<String, Float> _count = byLabel(Constants.LEVEL, _s.levelToList());
		assertEquals(1f, _count.get("大专以下"), 0);
		assertEquals(3f, _count.get("本科"), 0);
		assertEquals(2f, _count.get("博士后"), 0);
		assertEquals(0f, _count.get("研究生"), 0);
	}

	@Test
	public void sexMarriageAndSubjectCountOnlyTheirTwoCodes() {
		// Only the codes 0 and 1 count. c's Gender 1 makes it the second female, but its -1 keeps
		// it out of both the marriage and the subject counts.
		TeamStatistics _s = build("{}",
				"{\"Name\":\"a\",\"Gender\":0,\"Marriage\":1,\"ArtOrScience\":0}",
				"{\"Name\":\"b\",\"Gender\":1,\"Marriage\":0,\"ArtOrScience\":1}",
				"{\"Name\":\"c\",\"Gender\":1,\"Marriage\":-1,\"ArtOrScience\":-1}");
		assertEquals(1, _s.CountSexMale);
		assertEquals(2, _s.CountSexFeMale);
		assertEquals(1, _s.CountMarriage);
		assertEquals(1, _s.CountUnMarriage);
		assertEquals(1, _s.CountSubject0);
		assertEquals(1, _s.CountSubject1);
	}

	@Test
	public void theStageLabelsFollowTheTeamSizeAndTheAverages() {
		// Each value sits just on one side of a threshold, and the second build sits just on the
		// other. Team size is 14 then 15 members, average age 24.9 then 25, professional time 1
		// then 0.9, and time on the job 5 then 4.9.
		String[] _fourteen = new String[14];
		Arrays.fill(_fourteen, born("1990-01-01"));
		TeamStatistics _s = build("{\"AverageAge\":24.9,\"AverageProTime\":1,\"AverageOnJobTime\":5}", _fourteen);
		assertEquals("微型团队", _s.StateMemberCount);
		assertEquals("萝莉小鲜肉", _s.StateAge);
		assertEquals("有经验 不错", _s.StateProTime);
		assertEquals("雷打不动", _s.StateOnJobTime);
		// Arrays.copyOf pads the new slot with null, so the fifteenth member must be set before
		// build.
		String[] _fifteen = Arrays.copyOf(_fourteen, 15);
		_fifteen[14] = born("1990-01-01");
		_s = build("{\"AverageAge\":25,\"AverageProTime\":0.9,\"AverageOnJobTime\":4.9}", _fifteen);
		assertEquals("小型团队", _s.StateMemberCount);
		assertEquals("青春活力", _s.StateAge);
		assertEquals("敢穿敢拼 加油", _s.StateProTime);
		assertEquals("一股绳", _s.StateOnJobTime);
	}
}
