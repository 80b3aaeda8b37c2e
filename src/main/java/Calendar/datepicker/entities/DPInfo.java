/*
 * Pairs a cached DateItemInfo with the cell's place on a page, getting the item through the
 * cache's createDPInfo.
 */
package Calendar.datepicker.entities;

/**
 * One cell of a calendar page. The day itself is the DateItemInfo shared through the cache, so a
 * selection made on one page shows on every page holding that date; the cell adds where it sits:
 * its month position relative to the page and its row on the page.
 */
public class DPInfo {

	public static enum MonthPosition { LastMonth, CurrentMonth, NextMonth }

	public DateItemInfo Info = null;
	public MonthPosition IsThisMonth = MonthPosition.CurrentMonth;
	//所在行(从0开始)
	public int Line = 0;

	/**
	 * Only Info is set here. Line stays 0 until MonthView.markLines writes the row index.
	 */
	public DPInfo(DateItemInfo.DateItemCache _cache, int y, int m, int d) {
		Info = _cache.createDPInfo(y, m, d);
	}
}
