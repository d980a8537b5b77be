/*
 * Picks a calendar builder finder by the device's SDK level, with one for Ice Cream Sandwich and
 * later and another for earlier releases.
 */
package cemm.vmc.app.util;

import android.os.Build;

public class CalendarURIBuilder {
	public CalendarBuilderFinder getFinder()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				? new IcsCalendarBuilderFinder()
				: new PreIcsCalendarBuilderFinder();
	}
}
