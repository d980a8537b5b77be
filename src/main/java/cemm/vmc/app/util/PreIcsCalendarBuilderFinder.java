/*
 * Supplies no calendar URI builder: get always returns null.
 */
package cemm.vmc.app.util;

import android.net.Uri;

final class PreIcsCalendarBuilderFinder extends CalendarBuilderFinder {
	/**
	 * Chosen below Ice Cream Sandwich, so callers must handle a null builder.
	 */
	public Uri.Builder get()
	{
		return null;
	}
}
