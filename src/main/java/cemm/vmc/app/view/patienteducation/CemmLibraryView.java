/*
 * Builds a screen of link buttons, one per patient-education topic, each opening a web address
 * taken from string resources in whatever app handles it. onCreateView fills a list of PageInfo
 * entries that pair a display name with a URLClickListener, then inflates one rounded button per
 * entry into the holder layout in list order. Tapping a button fires an ACTION_VIEW intent for
 * that entry's address.
 */
package cemm.vmc.app.view.patienteducation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.PageInfo;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;

public class CemmLibraryView extends CompletableFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.patient_education_view, container, false);
		ViewGroup holder = (ViewGroup)v.findViewById(R.id.holder);
		// Entries appear on screen in the order they are added here; a new topic needs a name
		// string, a URL string and one more add call.
		ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
		pages.add(new PageInfo(getString(R.string.libraryLinkName), null , new URLClickListener(getString(R.string.libraryLinkUrl))));
		pages.add(new PageInfo(getString(R.string.asthmaLinkName), null , new URLClickListener(getString(R.string.asthmaLinkUrl))));
		pages.add(new PageInfo(getString(R.string.backLinkName), null , new URLClickListener(getString(R.string.backLinkUrl))));
		pages.add(new PageInfo(getString(R.string.colonLinkName), null , new URLClickListener(getString(R.string.colonLinkUrl))));
		pages.add(new PageInfo(getString(R.string.mensLinkName), null , new URLClickListener(getString(R.string.mensLinkUrl))));
		pages.add(new PageInfo(getString(R.string.orthoLinkName), null , new URLClickListener(getString(R.string.orthoLinkUrl))));
		pages.add(new PageInfo(getString(R.string.pregnancyLinkName), null , new URLClickListener(getString(R.string.pregnancyLinkUrl))));
		pages.add(new PageInfo(getString(R.string.eyeLinkName), null , new URLClickListener(getString(R.string.eyeLinkUrl))));
		pages.add(new PageInfo(getString(R.string.skinCancerLinkName), null , new URLClickListener(getString(R.string.skinCancerLinkUrl))));
		pages.add(new PageInfo(getString(R.string.tbiLinkName), null , new URLClickListener(getString(R.string.tbiLinkUrl))));
		pages.add(new PageInfo(getString(R.string.woLinkName), null , new URLClickListener(getString(R.string.woLinkUrl))));
		pages.add(new PageInfo(getString(R.string.whBreastLinkName), null , new URLClickListener(getString(R.string.whBreastLinkUrl))));
		pages.add(new PageInfo(getString(R.string.whPelvicLinkName), null , new URLClickListener(getString(R.string.whPelvicLinkUrl))));
		
		for(int i=0; i<pages.size(); i++)
		{
			PageInfo pi = pages.get(i);
			// attachToRoot is false so the button gets the holder's layout parameters but is only
			// added by the explicit addView below.
			View b = inflater.inflate(R.layout.rounded_globe_button, holder, false);
			TextView t = (TextView)b.findViewById(R.id.text);
			t.setText(pi.title);
			// setPadding takes pixels: 5 left and right, 10 top and bottom.
			b.setPadding(5, 10, 5, 10);
			b.setOnClickListener(pi.clickListener);
			holder.addView(b);
		}
		return v;
	}
	
	/**
	 * Holds one address per instance so a single listener class serves every button.
	 */
	private class URLClickListener implements View.OnClickListener
	{
		private String url = null;
		public URLClickListener(String url)
		{
			this.url = url;
		}
		
		public void onClick(View v) 
		{
			// ACTION_VIEW with the parsed address lets the system choose which installed app opens
			// it.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}		
	}	
}
