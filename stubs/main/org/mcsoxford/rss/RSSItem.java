// Stand-in for the android-rss library (org.mcsoxford.rss), which no registry here serves: one
// item of an RSS 2.0 feed, with only the getters the app calls.
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

public class RSSItem {

	String title;
	String description;
	Uri link;
	Date pubDate;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Uri getLink() {
		return link;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
