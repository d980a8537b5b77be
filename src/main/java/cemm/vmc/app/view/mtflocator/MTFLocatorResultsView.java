/*
 * Lists facility search results and opens a facility's detail on tap. setSearchResults inserts
 * each page of results into one growing list at the offset given by the search's start parameter,
 * then tells the adapter to redraw; an empty first page shows a message. An inner scroll listener
 * class, when set on a list, starts a search for the next offset near the end of the list, and its
 * completion feeds back into setSearchResults. The first visible position is saved on pause and
 * restored on resume.
 */
package cemm.vmc.app.view.mtflocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.mtf.Facility;
import cemm.vmc.app.service.mtflocator.SearchLocationsTask;
import cemm.vmc.app.service.mtflocator.SearchParameters;
import cemm.vmc.app.service.mtflocator.SearchResults;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MTFLocatorResultsView extends CompletableFragment
{
	LayoutInflater inflater;
	View v = null;
	TextView message = null;
	ListView list = null;
	/**
	 * First visible row saved in onPause; 0 means onResume does not move the list.
	 */
	private int lastPos = 0;
	/**
	 * Holds every page received so far; a facility's index equals its result position because each
	 * page is inserted at its start offset.
	 */
	private ArrayList<Facility> facilities = new ArrayList<Facility>();
	private SearchResults searchResults = null;
	private HashMap<View, Facility> views = new HashMap<View, Facility>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		v = inflater.inflate(R.layout.mtflocator_results_view, container, false);
		message = (TextView)v.findViewById(R.id.message);
		list = (ListView)v.findViewById(R.id.list);
		list.setAdapter(new FacilityAdapter());
		list.setOnItemClickListener(onItemClickListener);
		return v;
	}
	
	@Override
	public void onPause()
	{
		if (list != null)
			lastPos = list.getFirstVisiblePosition();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Restores only a nonzero position; list is set because onCreateView runs before onResume.
		if (lastPos != 0)
			list.setSelectionFromTop(lastPos, 0);
	}
	
	public void setSearchResults(SearchResults searchResults)
	{
		this.searchResults = searchResults;
		if (searchResults != null && searchResults.facilities != null)
		{
			// Only an empty first page (start 0) shows the message; an empty later page just adds
			// nothing, and the message is not hidden again here.
			if (searchResults.searchParameters.start == 0 && searchResults.facilities.size() == 0)
			{
				message.setText(R.string.zeroResults);
				message.setVisibility(View.VISIBLE);
			}
			
			int start = searchResults.searchParameters.start;
			int total = searchResults.facilities.size();
			for (int i = 0; i < total; i++)
			{
				// add(index, element) needs start + i to be at most the current size: with 20
				// stored, a page starting at 20 with 10 items fills indices 20 to 29. A start past
				// the size throws IndexOutOfBoundsException; a start below it shifts existing
				// entries down instead of replacing them.
				facilities.add(start + i, searchResults.facilities.get(i));
			}
		}
		
		// list is null if results arrive before onCreateView; the data stays in facilities and
		// appears once the adapter is created.
		if (list != null)
			((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
	}
	
	class FacilityAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return facilities.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return pos;
		}

		@Override
		public long getItemId(int pos)
		{
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup p)
		{
			// A recycled row view is rebound in place; a new row is inflated only when none is
			// offered.
			Facility f = facilities.get(pos);
			if (v != null)
			{
				updateView(v, f);
			}
			else
			{
				v = inflater.inflate(R.layout.mtflocator_result_item, p, false);
				updateView(v, f);
				views.put(v, f);
			}
			
			return v;
		}
		
		private void updateView(View v, Facility f)
		{
			// Substitutes a new Facility so the field reads below do not throw on a null entry.
			if (f == null)
				f = new Facility();
			
			TextView title = (TextView)v.findViewById(R.id.title);
			title.setText(f.Name);
			
			TextView address = (TextView)v.findViewById(R.id.address);
			String addressString = "";
			addressString += (f.StreetAddress1 != null && f.StreetAddress1.length() > 0 ? f.StreetAddress1+"\r\n" : "");
			addressString += (f.StreetAddress2 != null && f.StreetAddress2.length() > 0 ? f.StreetAddress2+"\r\n" : "");
			addressString += (f.StreetAddress3 != null && f.StreetAddress3.length() > 0 ? f.StreetAddress3+"\r\n" : "");
			addressString += (f.City != null && f.City.length() > 0 ? f.City : "");
			addressString += (f.StateCountryAbbreviation != null && f.StateCountryAbbreviation.length() > 0 ? ", "+f.StateCountryAbbreviation : "");
			addressString += (f.Country != null && f.Country.length() > 0 ? ", "+f.Country : "");
			address.setText(addressString);
			
			TextView mileage = (TextView)v.findViewById(R.id.miles);
			if (f.MilesFromSearchLocations != null && f.MilesFromSearchLocations >= 0)
			{
				// Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then 3.14, shown
				// as "3.14" plus the short miles string; whole values print as e.g. "3.0". A null
				// or negative distance hides the label.
				Double hundredths = new Long(Math.round((f.MilesFromSearchLocations * 100))).doubleValue();
				Double miles = new Double(hundredths/100);
				
				mileage.setVisibility(View.VISIBLE);
				mileage.setText(miles.toString()+" "+getResources().getString(R.string.milesShort));
			}
			else
			{
				mileage.setVisibility(View.GONE);
			}
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position indexes facilities directly, since the list has no header rows.
			Facility f = facilities.get(position);
			if (f != null)
				getViewManager().showMTFResultDetail(f);
		}
	};
	
	// perform the search again to get more results
	class EndlessScrollListener implements AbsListView.OnScrollListener
	{
	    /**
	     * visibleThreshold is how many rows from the end trigger the next search; loading starts
	     * true so the first item count seen counts as a finished load.
	     */
	    private int visibleThreshold = 5;
	    private int currentPage = 0;
	    private int previousTotal = 0;
	    private boolean loading = true;

	    public EndlessScrollListener() {}
	    
	    public EndlessScrollListener(int visibleThreshold)
	    {
	        this.visibleThreshold = visibleThreshold;
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, 
	            int visibleItemCount, int totalItemCount)
	    {
	        // A grown item count means the pending page has arrived, so another request is
	        // allowed.
	        if (loading && totalItemCount > previousTotal) 
	        {
	            loading = false;
	            previousTotal = totalItemCount;
	            currentPage++;
	        }
	        // Fires when the last visible row is within the threshold of the end: with 30 items, 8
	        // visible and threshold 5, when firstVisibleItem reaches 17.
	        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
	        {
	        	// The next request starts right after the latest page: start 0 with 20 facilities
	        	// returned gives start 20.
	        	SearchParameters sp = searchResults.searchParameters.clone();
	        	sp.start += searchResults.facilities.size();
	        	new SearchLocationsTask(getActivity(), sp, searchCompleteListener).execute();
	        	
	            // Blocks more requests until the item count grows past previousTotal.
	            loading = true;
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView arg0, int arg1) { }
	}
	
	/**
	 * Each completed page goes to setSearchResults, which inserts it at its start offset and
	 * refreshes the list.
	 */
	private SearchLocationsTask.ISearchCompleteListener searchCompleteListener = new SearchLocationsTask.ISearchCompleteListener()
	{
		@Override
		public void onSearchComplete(SearchResults sr)
		{
			setSearchResults(sr);
		}
	};
}
