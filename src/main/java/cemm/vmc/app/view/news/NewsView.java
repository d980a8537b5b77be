/*
 * Lists RSS news items and opens the tapped item's link through the view manager. setNewsItems
 * supplies the list, and the adapter reads the newsItems field on every getCount and getView call,
 * so rows follow whatever list is currently held. Each row is filled by updateView with a
 * formatted publication date and the title in bold above the item's HTML description. onPause
 * records the first visible row and onResume scrolls back to it.
 */
package cemm.vmc.app.view.news;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.view.CompletableFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.mcsoxford.rss.RSSItem;

public class NewsView extends CompletableFragment
{
	View	v = null;
	ListView list = null;
	LayoutInflater inflater= null;	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// position indexes newsItems directly, so the click relies on the list rows matching
			// the list order one to one.
			RSSItem newsItem =  newsItems.get(position);
			if(newsItem!=null)
				getViewManager().showNews(newsItem.getLink());
		}
	};
	
	/**
	 * Zero, the top row, is also the default, so onResume skips restoring it.
	 */
	private int lastPos = 0;
	private List<RSSItem> newsItems = new ArrayList<RSSItem>();
	private HashMap<View, RSSItem> views = new HashMap<View, RSSItem>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Kept so the adapter can inflate row layouts later, after this method has returned.
		this.inflater = inflater;	
		v = inflater.inflate(R.layout.news_view, container, false);
		list = (ListView)v.findViewById(R.id.list);
		list.setAdapter(new RSSItemAdapter());
		list.setOnItemClickListener(onItemClickListener);
		return v;
	}
	
	@Override
	public void onPause() 
	{
		if(list!=null)
			lastPos = list.getFirstVisiblePosition();
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		if(this.lastPos != 0)
			list.setSelectionFromTop(this.lastPos, 0);
	}
		
	public void setNewsItems(List<RSSItem> newsItems)
	{
		// The list is stored by reference, not copied. Null, before the first fetch completes, shows
		// an empty list.
		this.newsItems = newsItems != null ? newsItems : new ArrayList<RSSItem>();
	}
	
	
	
	class RSSItemAdapter extends BaseAdapter
	{
		/**
		 * Locale.US fixes English month names, giving a full month name, a two-digit day and a
		 * four-digit year whatever the device language.
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		
		public RSSItemAdapter()
		{
		}

		public int getCount() 
		{
			return newsItems.size();
		}

		public Object getItem(int pos) 
		{
			return pos;
		}

		public long getItemId(int pos) 
		{
			return 0;
		}

		public View getView(int pos, View v, ViewGroup p) 
		{
			RSSItem f = newsItems.get(pos);
			// A recycled row handed back by the ListView is refilled in place; only a newly
			// inflated row is recorded in views.
			if(v!=null)
			{
				updateView(v, f);				
			}
			else
			{
				v = inflater.inflate(R.layout.news_item, p, false);
				updateView(v, f);
				views.put(v, f);
			}
			return v;
		}
		
		private void updateView(View v, RSSItem rssItem)
		{
			if(rssItem != null)
			{
				TextView date = (TextView)v.findViewById(R.id.date);
				date.setText(rssItem.getTitle());
				TextView text = (TextView)v.findViewById(R.id.text);
				// A missing publication date leaves the date field blank instead of reaching
				// format.
				String dateString = rssItem.getPubDate() != null ? formatter.format(rssItem.getPubDate()) : "";
				// This second setText replaces the title set above, so the date field ends up
				// showing only the date string.
				date.setText(dateString);
				// The title is wrapped in bold with a line break so Html.fromHtml renders it as a
				// heading line over the description, which may itself carry HTML markup.
				String textString = "<b>" + rssItem.getTitle() + "<br></b>" + rssItem.getDescription();
				Spanned str = Html.fromHtml(textString);
				text.setText(str);
			}
		}
	}	
}
