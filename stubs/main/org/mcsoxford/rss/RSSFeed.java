// Stand-in for the android-rss library (org.mcsoxford.rss), which no registry here serves: a
// loaded feed, holding its items in document order.
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no channel title, link or description, unlike the library's RSSFeed.
 */
public class RSSFeed {

	final List<RSSItem> items = new ArrayList<RSSItem>();

	public List<RSSItem> getItems() {
		return items;
	}
}
