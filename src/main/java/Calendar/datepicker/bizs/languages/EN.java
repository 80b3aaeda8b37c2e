/*
 * Supplies the English labels the picker shows, through DPLManager's overrides.
 */
package Calendar.datepicker.bizs.languages;

/**
 * English titles. Weeks start on Monday, as the pages DPCManager builds.
 */
public class EN extends DPLManager {
	@Override
	public String[] titleMonth() {
		return new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	}

	@Override
	public String[] titleWeek() {
		// Keep Monday first, because DatePicker gives positions 5 and 6 the weekend colour.
		return new String[] { "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };
	}

	@Override
	public String titleEnsure() {
		return "OK";
	}

	@Override
	public String titleBC() {
		return "B.C.";
	}
}
