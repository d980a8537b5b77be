/*
 * Home screen with a column of four navigation buttons that open ViewManager screens, plus a news
 * panel showing the latest RSS item. The first onResume starts an RSSService fetch. Its listener
 * caches the returned list, renders the first item as HTML into the news text and keeps that
 * item's link. Later resumes re-render from the cache instead of fetching again, unless the cache
 * is still null. Tapping the news panel passes the cached list to the news article screen.
 */
package cemm.vmc.app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.PageInfo;
import cemm.vmc.app.service.news.RSSService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mcsoxford.rss.RSSItem;

public class HomeView extends CompletableFragment {
	/**
	 * An intent that contains data that must be displayed on this view
	 */
	private Intent intent;

	/**
	 * The inflater object that may be used to display different layouts
	 */
	private LayoutInflater inflater = null;

	private View news = null;
	private TextView newsText = null;

	/**
	 * Set just before the first fetch starts. Together with newsItems, it decides whether onResume
	 * fetches again or reuses the cache.
	 */
	Boolean rssHasInitialized = false;
	
	/**
	 * Create a home view and assign an Intent to it
	 */
	public static HomeView instance(Intent intent) {
		HomeView wv = new HomeView();
		wv.intent = intent;
		return wv;
	}

	/**
	 * Full month name, two-digit day and four-digit year, always in US English whatever the device
	 * locale.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy",
			Locale.US);

	/**
	 * Holds the link of the news item currently shown. Only the RSS listener sets it.
	 */
	Uri link = null;

	List<RSSItem> newsItems = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		View v = inflater.inflate(R.layout.home_view, container, false);

		ViewGroup holder = (ViewGroup) v.findViewById(R.id.holder);

		// The buttons appear in the holder in the order they are added to this list.
		ArrayList<PageInfo> pages = new ArrayList<PageInfo>();

		pages.add(new PageInfo(getString(R.string.patientEducation),
				getResources().getDrawable(R.drawable.pe_icon),
				this.onPEButtonClick));

		pages.add(new PageInfo(getString(R.string.mtfLocator), getResources()
				.getDrawable(R.drawable.mtf_locator_icon),
				this.onMTFButtonClick));

		pages.add(new PageInfo(getString(R.string.tricarePlanFinder),
				getResources().getDrawable(R.drawable.tricare_icon),
				this.onTricareButtonClick));

		pages.add(new PageInfo(getString(R.string.settings),
				getResources().getDrawable(R.drawable.settings_icon),
				this.onSettingsButtonClick));

		for (int i = 0; i < pages.size(); i++) {
			PageInfo pi = pages.get(i);

			// Inflated with attachToRoot false so the holder's layout params apply, then added to
			// the holder explicitly below.
			View b = inflater.inflate(R.layout.blue_icon_arrow_button, holder,
					false);

			TextView t = (TextView) b.findViewById(R.id.text);

			t.setText(pi.title);

			ImageView iv = (ImageView) b.findViewById(R.id.icon);

			iv.setImageDrawable(pi.drawable);

			b.setPadding(5, 10, 5, 10);

			b.setOnClickListener(pi.clickListener);

			holder.addView(b);
		}

		this.news = v.findViewById(R.id.news);

		this.news.setOnClickListener(onNewsButtonClick);

		this.newsText = (TextView) v.findViewById(R.id.news_text);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
    @Override
    public void onResume() {
        super.onResume();

    	// Once a fetch has returned a list, a recreated view is filled from the cache without
    	// another request. While newsItems is still null, either because the first fetch has not
    	// finished or because it returned null, each resume starts another RSSService.
    	if(this.rssHasInitialized && this.newsItems != null)
    		this.rssServiceCompleteListener.onRSSServiceComplete(this.newsItems);
    	else {
	    	this.rssHasInitialized = true;
		    new RSSService(getActivity(), this.rssServiceCompleteListener)
		    	.execute();
    	}
    }
    
    private RSSService.IRSSServiceCompleteListener rssServiceCompleteListener = new RSSService.IRSSServiceCompleteListener() {
		public void onRSSServiceComplete(List<RSSItem> rssItems) {
		
			HomeView.this.newsItems = rssItems;
			
			try {
				// Renders only when there is a first item and the fragment is still attached,
				// because getString needs the activity. An empty list makes get(0) throw, and the
				// catch below ignores that along with any other rendering error, leaving the
				// previous text in place.
				if(HomeView.this.newsItems != null && HomeView.this.newsItems.get(0) != null && HomeView.this.getActivity() != null)
				{
					RSSItem item = HomeView.this.newsItems.get(0);

					// The heading, date and title are bold on separate lines, followed by the
					// item's description as is. Html.fromHtml turns this markup into styled text.
					String newsText = "<b>" + HomeView.this.getString(R.string.latestNews) + "<br>"
							+ HomeView.this.formatter.format(item.getPubDate())
							+ "<br>" + item.getTitle() + "<br></b>" + item.getDescription();

					Spanned str = Html.fromHtml(newsText);

					HomeView.this.newsText.setText(str);

					HomeView.this.link  = item.getLink();
				}
			}
			catch(Exception e) {
			}
		}
	};

	/**
	 * Each button listener only delegates navigation to the ViewManager.
	 */
	private View.OnClickListener onPEButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			HomeView.this.getViewManager().showPatientEducation();
		}
	};

	private View.OnClickListener onMTFButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			HomeView.this.getViewManager().showMTFLocator();
		}
	};

	private View.OnClickListener onTricareButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			HomeView.this.getViewManager().showTricarePlanFinder();
		}
	};

	private View.OnClickListener onSettingsButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			HomeView.this.getViewManager().showSettings();
		}
	};

	private View.OnClickListener onNewsButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			// newsItems stays null until the first fetch completes; the news list then opens empty.
			HomeView.this.getViewManager().showNewsArticles(HomeView.this.newsItems);
		}
	};

}
