// Stand-in for the android-rss library (org.mcsoxford.rss), which no registry here serves: fetches
// a feed over HTTP and parses its RSS 2.0 items (title, description, link, pubDate in RFC 822
// format) with the platform's pull parser. Any failure (I/O, HTTP status, XML, date) throws.
package org.mcsoxford.rss;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSReader {

	/**
	 * Every failure here becomes an IOException, whereas android-rss throws RSSReaderException for
	 * a non-200 status and RSSFault for I/O or parse errors.
	 */
	public RSSFeed load(String uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " for " + uri);
			InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} catch (XmlPullParserException e) {
				throw new IOException("Malformed feed " + uri, e);
			} catch (ParseException e) {
				throw new IOException("Bad date in feed " + uri, e);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private RSSFeed parse(InputStream in) throws XmlPullParserException, IOException, ParseException {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		RSSFeed feed = new RSSFeed();
		RSSItem item = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("item"))
					item = new RSSItem();
				else if (item != null && name.equals("title"))
					item.title = parser.nextText().trim();
				else if (item != null && name.equals("description"))
					item.description = parser.nextText().trim();
				else if (item != null && name.equals("link"))
					item.link = Uri.parse(parser.nextText().trim());
				else if (item != null && name.equals("pubDate"))
					item.pubDate = rfc822.parse(parser.nextText().trim());
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				feed.items.add(item);
				item = null;
			}
		}
		return feed;
	}

	/**
	 * Does nothing here; the library's close shuts down its HTTP client.
	 */
	public void close() {
	}
}
