/*
 * Abstract base whose get() returns a null Uri.Builder unless a subclass overrides it.
 */
package cemm.vmc.app.util;

import android.net.Uri;

public abstract class CalendarBuilderFinder {
	public Uri.Builder get()
	{
		return null;
	}
}
