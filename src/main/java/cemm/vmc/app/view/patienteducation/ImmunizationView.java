/*
 * Shows one immunization schedule as an image panel above a text panel, both WebViews loading
 * content from the app's html asset folder. setImmunizationSchedule and onCreateView both call
 * updateView, which renders only once both the schedule and the inflated view exist, so either
 * call order works. The image is decoded once to read its size and then drawn as a half-size CSS
 * background; the text file is read, wrapped with style.css and loaded. The key button opens a
 * dialog with a child or adult legend chosen by the schedule's age key.
 */
package cemm.vmc.app.view.patienteducation;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.ImmunizationSchedule;
import cemm.vmc.app.model.vo.ImmunizationScheduleKeys;
import cemm.vmc.app.view.CompletableFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ImmunizationView extends CompletableFragment
{
	LayoutInflater inflater= null;	
	View v = null;
	ImageView imageview = null;
	Button keyButton = null;
	WebView iwv = null;
	WebView wv = null;
	ImmunizationSchedule is = null;
	
	private View.OnClickListener keyOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(is != null)
			{
				// BIRTH_TO_18 picks the child legend; any other key picks the adult one.
				int keyLayout = is.ageKey.equals(ImmunizationScheduleKeys.BIRTH_TO_18)?R.layout.immunization_key_child:R.layout.immunization_key_adult;
				View keyView = inflater.inflate(keyLayout, null, false);				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(R.string.ok, null);
				builder.setView(keyView).create().show();
			}
		}		
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		this.inflater = inflater;	
		v = inflater.inflate(R.layout.immunization_view, container, false);
		keyButton = (Button)v.findViewById(R.id.key);
		// 128 of 255 makes the button background about half transparent.
		keyButton.getBackground().setAlpha(128);
		keyButton.setOnClickListener(keyOnClickListener);
		iwv = (WebView)v.findViewById(R.id.imagewebview);
		wv = (WebView)v.findViewById(R.id.webview);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);		
		updateView();
		return v;
	}
	
	public void setImmunizationSchedule(ImmunizationSchedule is)
	{
		this.is = is;
		updateView();
	}
	
	private void updateView()
	{
		if(is != null && this.v != null)
		{
			try
			{
				// The bitmap is decoded here only to learn its pixel size for the HTML below.
				InputStream in = getActivity().getAssets().open("html/" + is.imagePath);
				BitmapDrawable d;
				try {
					d = (BitmapDrawable)Drawable.createFromStream(in, null);
				} finally {
					in.close();
				}
				iwv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				// Sizes are halved: an 800 by 600 image gives a 400 by 300 body and background.
				// The relative image url resolves against the html asset base set in load.
				load("<html><head></head><body style='height:" + ((d.getBitmap().getHeight()/2)) + ";width:" + (d.getBitmap().getWidth()/2)
						+ "; background-color:#011c47; background-image:url(" + is.imagePath + "); background-size: " + (d.getBitmap().getWidth()/2) + "px " + (d.getBitmap().getHeight()/2) + "px; background-repeat: no-repeat;'></body></html>", iwv);
			}
			catch(Exception ie)
			{}
			
			setHTMLFile(is.textPath, wv);
		}
	}
	
	public void setHTMLFile(String fileName, WebView webview)
	{
		setHTML(getHTMLString(fileName), webview);
	}
	
	public void setHTML(String html, WebView webview)
	{
		String wrap = "<html><head>" +
				"<link rel='stylesheet' type='text/css' href='style.css'/>" +
				"</head><body>"+ html +"</body></html>";
		if(webview != null)
			load(wrap, webview);
	}
	
	private void load(String html, WebView webview)
	{
		if(webview != null && html != null)
			webview.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "UTF-8", null);
	}
	
	private String getHTMLString(String fileName)
	{
		// Reads the asset in 1024-character chunks; on an IOException the error is printed and an
		// empty string is returned, so the page shows just the empty styled body.
		try 
		{
			StringBuffer fileData = new StringBuffer();
			InputStream input = getActivity().getAssets().open("html/" + fileName);
			Reader reader = new InputStreamReader(input, "ISO-8859-1");
			char[] buf = new char[1024];
			int numRead = 0;
			while((numRead = reader.read(buf)) != -1)
			{
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
				buf = new char[1024];
			}
			reader.close();
			return(fileData.toString());
		}
		catch (IOException e)
		{
			System.out.println("There was an error loading file '" + fileName + "'");
		}
		return("");
	}
}
