/*
 * Fetches three RSS feeds, whose addresses come from string resources, on a background thread,
 * merges their items into one list sorted newest first, and hands that list to a listener on the
 * UI thread. doInBackground loads and sorts, and onPostExecute passes the result on. A failed load
 * is swallowed, so the listener always receives a list, possibly an empty one.
 */
package cemm.vmc.app.service.news;

import android.content.Context;
import android.os.AsyncTask;

import cemm.vmc.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

public class RSSService extends AsyncTask<Void, Integer, List<RSSItem>> {

	private Context context;
	private IRSSServiceCompleteListener serviceCompleteListener;

	/**
	 * Compares dates in reverse so later dates sort first; when only one item lacks a date the
	 * expression yields 1 or -1 to push that item after the dated one, and two undated items
	 * compare equal.
	 */
	private Comparator<RSSItem> comparator = new Comparator<RSSItem>() {
		public int compare(RSSItem item1, RSSItem item2) {
			// Items without a publication date go last.
			if (item1.getPubDate() == null || item2.getPubDate() == null)
				return (item1.getPubDate() == null ? 1 : 0) - (item2.getPubDate() == null ? 1 : 0);
			return item2.getPubDate().compareTo(item1.getPubDate());
		}
	};

	public RSSService(Context context, IRSSServiceCompleteListener serviceCompleteListener) {
		super();
		this.context = context;
		this.serviceCompleteListener = serviceCompleteListener;
	}

	@Override
	protected List<RSSItem> doInBackground(Void... params) {

		RSSReader reader = new RSSReader();

		String uri1 = this.context.getString(R.string.rssURL1);
		String uri2 = this.context.getString(R.string.rssURL2);
		String uri3 = this.context.getString(R.string.rssURL3);

		ArrayList<RSSItem> items = new ArrayList<RSSItem>();

		// All three loads run before any addAll, so if any one of them throws, no feed is added
		// and the returned list is empty.
		try {
			List<RSSItem> list1 = reader.load(uri1).getItems();
			List<RSSItem> list2 = reader.load(uri2).getItems();
			List<RSSItem> list3 = reader.load(uri3).getItems();

			items.addAll(list1);
			items.addAll(list2);
			items.addAll(list3);
		} catch (Exception e) {
		}

		reader.close();

		// Sorting by the comparator above puts the latest publication date first across all feeds,
		// and undated items last.
		Collections.sort(items, comparator);
		return items;
	}

	public interface IRSSServiceCompleteListener {

		public void onRSSServiceComplete(List<RSSItem> result);

	}

	@Override
	protected void onPostExecute(List<RSSItem> result) {
		if (this.serviceCompleteListener != null)
			this.serviceCompleteListener.onRSSServiceComplete(result);
	}

}
