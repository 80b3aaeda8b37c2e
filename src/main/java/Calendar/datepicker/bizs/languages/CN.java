/*
 * Supplies the Chinese labels the picker shows, through DPLManager's overrides.
 */
package Calendar.datepicker.bizs.languages;

/**
 * Chinese titles. Weeks start on Monday, as the pages DPCManager builds.
 */
public class CN extends DPLManager {
	@Override
	public String[] titleMonth() {
		return new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	}

	@Override
	public String[] titleWeek() {
		// Positions 5 and 6 are the weekend, because DatePicker colours header cells by index.
		return new String[] { "一", "二", "三", "四", "五", "六", "日" };
	}

	@Override
	public String titleEnsure() {
		return "确定";
	}

	@Override
	public String titleBC() {
		return "公元前";
	}
}
