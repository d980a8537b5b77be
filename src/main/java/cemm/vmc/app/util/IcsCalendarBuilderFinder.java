/*
 * Gives a fresh Uri.Builder started from CalendarContract's content URI on each call.
 */
package cemm.vmc.app.util;

import android.net.Uri;
import android.provider.CalendarContract;

final class IcsCalendarBuilderFinder extends CalendarBuilderFinder {
	public Uri.Builder get()
	{
		// CalendarContract exists only from Ice Cream Sandwich, which is why this class is used
		// there.
		return CalendarContract.CONTENT_URI.buildUpon();
	}
}
