/*
 * Shows either a page from assets/html or an HTML fragment in a WebView; each setter stores one
 * source and clears the other, and updateView loads whichever is set once the WebView exists.
 */
package cemm.vmc.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows one HTML page: a file under assets/html, or HTML text wrapped with style.css.
 */
public class WebViewFragment extends CompletableFragment {

	private static final String BASE_URL = "file:///android_asset/html/";

	WebView webView = null;
	String url = null;
	String html = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Content set before the view existed is loaded here.
		updateView();
		return webView;
	}

	public void setHTMLFile(String path) {
		url = BASE_URL + path;
		html = null;
		updateView();
	}

	public void setHTML(String html) {
		this.html = "<html><head>" +
				"<link rel='stylesheet' type='text/css' href='style.css'/>" +
				"</head><body>" + html + "</body></html>";
		url = null;
		updateView();
	}

	private void updateView() {
		if (webView != null) {
			if (url != null) {
				webView.loadUrl(url);
			} else if (html != null) {
				// The asset folder as base URL lets the relative style.css link resolve to
				// assets/html/style.css.
				webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
			}
		}
	}
}
