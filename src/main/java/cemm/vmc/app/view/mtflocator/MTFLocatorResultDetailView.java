/*
 * Shows one medical facility's details: name, a multi-line address, hours and a run of optional
 * header/body sections, with tap targets for directions, the website, the dialer and a new
 * contact. The facility may arrive before or after the layout is inflated, so both setFacility and
 * onCreateView call updateView, which does nothing until both exist; whichever comes second fills
 * the screen. The click listeners read the facility field at tap time and catch any exception from
 * starting the outside activity.
 */
package cemm.vmc.app.view.mtflocator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.mtf.Facility;
import cemm.vmc.app.view.CompletableFragment;

public class MTFLocatorResultDetailView extends CompletableFragment
{
	// Layout views
	View v;
	TextView title;
	TextView address;
	TextView getDirections;
	TextView visitWebsite;
	View phoneHolder;
	TextView phone;
	View addToContacts;
	TextView hours;
	LinearLayout moreInfo;
	
	/**
	 * Set by setFacility and read by updateView and by each click listener when it is tapped.
	 */
	Facility facility = null;
	
	private String addressString = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.mtflocator_result_detail_view, container, false);
		
		title = (TextView)v.findViewById(R.id.title);
		
		address = (TextView)v.findViewById(R.id.address);
		
		getDirections = (TextView)v.findViewById(R.id.get_directions); 
		getDirections.setOnClickListener(directionsOnClickListener);
		
		visitWebsite = (TextView)v.findViewById(R.id.visitwebsite); 
		visitWebsite.setOnClickListener(websiteOnClickListener);
		
		phoneHolder = v.findViewById(R.id.phoneholder);
		phone = (TextView)v.findViewById(R.id.phone); 
		phone.setOnClickListener(phoneOnClickListener);
		
		addToContacts = v.findViewById(R.id.add_to_contacts);
		addToContacts.setOnClickListener(addToContactsClickListener);
		
		hours = (TextView)v.findViewById(R.id.hours);
		
		moreInfo = (LinearLayout)v.findViewById(R.id.moreinfo);
		
		// Covers the case where setFacility ran first, when updateView skipped its work because v
		// was still null.
		updateView();
		
		return v;
	}
	
	public void setFacility(Facility facility)
	{
		this.facility = facility;
		updateView();
	}
	
	private void updateView()
	{
		if (v != null && facility != null)
		{
			title.setText(facility.Name);
			
			// Reset first because the field persists between calls; without it a second facility's
			// address would be appended to the first.
			addressString = "";
			// Street lines each end in CRLF, the city follows, and state and country get a leading
			// comma. Example: "1 Main St", City "Springfield", state "VA", empty country gives "1
			// Main St\r\nSpringfield, VA". With no city but a state, the last line starts with ",
			// VA".
			addressString += (facility.StreetAddress1 != null && facility.StreetAddress1.length() > 0 ? facility.StreetAddress1+"\r\n" : "");
			addressString += (facility.StreetAddress2 != null && facility.StreetAddress2.length() > 0 ? facility.StreetAddress2+"\r\n" : "");
			addressString += (facility.StreetAddress3 != null && facility.StreetAddress3.length() > 0 ? facility.StreetAddress3+"\r\n" : "");
			addressString += (facility.City != null && facility.City.length() > 0 ? facility.City : "");
			addressString += (facility.StateCountryAbbreviation != null && facility.StateCountryAbbreviation.length() > 0 ? ", "+facility.StateCountryAbbreviation : "");
			addressString += (facility.Country != null && facility.Country.length() > 0 ? ", "+facility.Country : "");
			address.setText(addressString);
			
			// A missing or zero coordinate counts as having no location, so the directions link is
			// hidden.
			if (facility.Latitude != null && facility.Longitude != null && facility.Latitude != 0 && facility.Longitude != 0)
				getDirections.setVisibility(View.VISIBLE);
			else
				getDirections.setVisibility(View.GONE);
			
			// The link shows whenever the URL contains "http" anywhere in it.
			if (facility.Url != null && facility.Url.contains("http"))
				visitWebsite.setVisibility(View.VISIBLE);
			else
				visitWebsite.setVisibility(View.GONE);
			
			// Hides the whole holder view, not just the phone text.
			if (facility.Phone != null && facility.Phone.length() > 0)
				phoneHolder.setVisibility(View.VISIBLE);
			else
				phoneHolder.setVisibility(View.GONE);
			
			Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);
			phone.setText(facility.Phone);

			hours.setText(facility.Hours);
			// Clears sections from any earlier call so repeated updates do not stack duplicates.
			moreInfo.removeAllViews();
			// Call order sets on-screen section order; sections with null or empty content are
			// skipped, and only the phone fields pass true to be linkified.
			addMoreInfo(getString(R.string.ifPatientsNeedMedicalAdvice), facility.IfPatientsNeedMedicalAdviceServiceInfo, false);
			addMoreInfo(getString(R.string.inCaseOfEmergency), facility.InCaseOfEmergencyInfo, false);
			addMoreInfo(getString(R.string.ifYouNeedCareAfterHours), facility.IfYouNeedCareAfterHoursInfo, false);
			addMoreInfo(getString(R.string.additionalInfoForPatients), facility.AdditionalInfoForPatients, false);
			addMoreInfo(getString(R.string.appointmentPhone), facility.ApptPhone, true);
			addMoreInfo(getString(R.string.appointmentInfo), facility.ApptAdditionalInfo, false);
			addMoreInfo(getString(R.string.pharmacyPhone), facility.PharmacyPhone, true);
			addMoreInfo(getString(R.string.pharmacyHours), facility.PharmacyHours, false);
			addMoreInfo(getString(R.string.pharmacyInfo), facility.PharmacyAdditionalInformation, false);
		}
	}
	
	/**
	 * Adds a header view with the title and a body view with the content to moreInfo, both
	 * inflated without attaching and then added explicitly. Nothing is added for null or empty
	 * content. When link is true the body gets every Linkify link type.
	 */
	private void addMoreInfo(String title, String content, Boolean link)
	{
		if (content != null && content.length() > 0)
		{
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.mtflocator_result_detail_header, moreInfo, false);
			TextView tv = (TextView)header.findViewById(R.id.text);
			tv.setText(title);
			moreInfo.addView(header);

			View body = LayoutInflater.from(getActivity()).inflate(R.layout.mtflocator_result_detail_body, moreInfo, false);
			TextView tv2 = (TextView)body.findViewById(R.id.text);
			tv2.setText(content);
			moreInfo.addView(body);
			
			if (link)
				Linkify.addLinks(tv2, Linkify.ALL);
		}
	}
	
	private View.OnClickListener directionsOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			try
			{
				// Builds a geo query of the coordinates plus the name in parentheses, e.g.
				// Latitude 38.9, Longitude -77.0, Name "Clinic" gives "geo:0,0?q=38.9,-77.0
				// (Clinic)".
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
		                Uri.parse("geo:0,0?q="+facility.Latitude+","+facility.Longitude+" ("+facility.Name+")"));
				getActivity().startActivity(i);
			}
			catch (Exception e)
			{
				// Any failure, such as no app handling the intent, is printed and the tap
				// otherwise does nothing.
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener websiteOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			try
			{
				// The URL is passed as stored; the visibility check only required it to contain
				// "http".
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(facility.Url));
		        startActivity(i);
			}
			catch (Exception e) { }
		}
	};
	
	private View.OnClickListener phoneOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				// A null Phone throws here and is caught below, so the tap does nothing.
				String number = "tel:" + facility.Phone.trim();
			    // ACTION_DIAL opens the dialer with the number filled in rather than placing the
			    // call.
			    Intent dialPhone = new Intent(Intent.ACTION_DIAL);
			    dialPhone.setData(Uri.parse(number));
			    startActivity(dialPhone);
			}
			catch (Exception e)	{}
	    }
	};
	
	private View.OnClickListener addToContactsClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				// SHOW_OR_CREATE_CONTACT looks up a contact by this tel: number;
				// EXTRA_FORCE_CREATE skips the confirmation prompt when no contact matches.
				Intent i = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + facility.Phone.trim()));
				i.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
				startActivity(i);
			}
			catch (Exception e)	{}
	    }
	};
}
