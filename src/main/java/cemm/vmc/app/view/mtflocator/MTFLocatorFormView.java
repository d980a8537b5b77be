/*
 * A location search form that loads specialties and places from a web service, either in a
 * background task or from a static cache, and fills a place spinner and a multi-choice specialty
 * dialog. Search collects either a zipcode or a place, plus keywords and the ids of checked
 * specialties, into SearchParameters and runs SearchLocationsTask. If the form cannot show the
 * results on completion, it keeps them and delivers them again in onResume. specialtiesSelected
 * matches savedSpecialties index by index, and the spinner's positions match savedPlaces in the
 * same way.
 */
package cemm.vmc.app.view.mtflocator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.vo.mtf.Place;
import cemm.vmc.app.model.vo.mtf.Specialty;
import cemm.vmc.app.service.mtflocator.SearchLocationsTask;
import cemm.vmc.app.service.mtflocator.SearchParameters;
import cemm.vmc.app.service.mtflocator.SearchResults;
import cemm.vmc.app.util.IOUtil;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MTFLocatorFormView extends CompletableFragment {

	/**
	 * Static, so once loaded with entries the lists are shared by every later instance of this
	 * form and are not fetched again; lists left empty by a failed load are fetched again.
	 */
	private static ArrayList<Specialty> savedSpecialties = null;
	private static ArrayList<Place> savedPlaces = null;
	/**
	 * Used for both the initial load and searches. Each show replaces the reference.
	 * onUpdateSpecialtiesAndPlaces and onSearchComplete dismiss it.
	 */
	ProgressDialog pd;
	SpinnerAdapter placeAdapter;
	ListAdapter specialtiesAdapter;
	/**
	 * One flag per entry of savedSpecialties, at the same index. Null until specialties load, and
	 * reset to null so that onUpdateSpecialtiesAndPlaces rebuilds it as all false.
	 */
	ArrayList<Boolean> specialtiesSelected = null;
	private SearchResults savedSearchResults = null;
	
	RadioGroup locationGroup = null;
	RadioButton radioZipCode = null;
	RadioButton radioPlace = null;
	EditText zipcode = null;
	Spinner choosePlace = null;
	EditText keyword = null;
	Button chooseSpecialties = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mtflocator_form_view, container, false);
		
		// Get references to form elements
		locationGroup = (RadioGroup) v.findViewById(R.id.location_group);
		radioZipCode = (RadioButton) v.findViewById(R.id.radio_zipcode);
		radioPlace = (RadioButton) v.findViewById(R.id.radio_place);
		zipcode = (EditText) v.findViewById(R.id.zipcode);
		// Pressing Done in the zipcode field selects the zipcode radio button, and touching the
		// spinner selects the place radio button, so the radio group follows whichever field was
		// used.
		zipcode.setOnEditorActionListener(zipcodeDoneListener);
		choosePlace = (Spinner) v.findViewById(R.id.choose_place);
		choosePlace.setOnTouchListener(placeClickListener);
		keyword = (EditText) v.findViewById(R.id.keyword);
		chooseSpecialties = (Button) v.findViewById(R.id.choose_specialties);
		chooseSpecialties.setOnClickListener(chooseSpecialtiesClickListener);
		
		// Reset button
		View resetButton = v.findViewById(R.id.reset);
		resetButton.setOnClickListener(onResetClick);
		
		// Search button
		View searchButton = v.findViewById(R.id.search);
		searchButton.setOnClickListener(onSearchClick);
		
		// Get specialties and places from the web service
		pd = ProgressDialog.show(getActivity(), null,
				 getResources().getString(R.string.syncing), true);
		
		// The cache is reused only when both lists are non-empty. For example, 5 specialties with
		// 0 places, as after a failed places request, causes both lists to be fetched again.
		if (savedSpecialties != null && savedPlaces != null && !savedSpecialties.isEmpty() && !savedPlaces.isEmpty()) {
			onUpdateSpecialtiesAndPlaces(savedSpecialties, savedPlaces);
		} else {
			new UpdateSpecialtiesAndPlaces().execute();
		}
		
		return v;
	}
	
	private View.OnClickListener onResetClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			try {
				radioZipCode.setChecked(true);
				zipcode.setText("");
				choosePlace.setSelection(0);
				keyword.setText("");
				// Clearing the flags makes the next call rebuild an all-false selection and a
				// fresh specialties adapter. Any exception ends the reset silently, and the toast
				// is then not shown.
				specialtiesSelected = null;
				onUpdateSpecialtiesAndPlaces(savedSpecialties, savedPlaces);
				Toast.makeText(getActivity(), R.string.searchParametersHaveBeenReset, Toast.LENGTH_LONG).show();
			} catch (Exception e) { }
		}
	};
	
	private View.OnClickListener onSearchClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// Dismiss keyboard
			removeKeyboard(zipcode);

			pd = ProgressDialog.show(getActivity(), null,
					 getResources().getString(R.string.searching), true);
			
			savedSearchResults = null;
			
			SearchParameters params = new SearchParameters();
			// Only the location whose radio button is checked is sent. The other one becomes an
			// empty zipcode or a null place. The spinner position indexes savedPlaces because the
			// place adapter was built from that list in the same order.
			params.zipcode = locationGroup.getCheckedRadioButtonId() == R.id.radio_zipcode
					? zipcode.getText().toString() : "";
			params.place = (locationGroup.getCheckedRadioButtonId() == R.id.radio_place
					&& choosePlace.getSelectedItem() != null)
					? savedPlaces.get(choosePlace.getSelectedItemPosition()) : null;
			params.keywords = keyword != null ? keyword.getText().toString() : "";
			// May be null (see getSpecialtyIds).
			params.specialtyIds = getSpecialtyIds();
			
			SearchLocationsTask searchTask = new SearchLocationsTask(
					MTFLocatorFormView.this.getActivity(), params, searchCompleteListener);
			searchTask.execute();
		}
	};
	
	private TextView.OnEditorActionListener zipcodeDoneListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				radioZipCode.setChecked(true);
			}
			// Returning false leaves the action unconsumed, so the input method's default handling
			// still runs.
			return false;
		}
	};
	
	private View.OnTouchListener placeClickListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			radioPlace.setChecked(true);
			// Returning false lets the spinner still handle the touch and open.
			return false;
		}
	};
	
	/**
	 * Set while the specialties dialog is being opened or shown, so repeated taps do not stack
	 * dialogs. The dialog's OK button and cancel clear it.
	 */
	private Boolean alertOpen = false;
	
	private View.OnClickListener chooseSpecialtiesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!alertOpen) {
				alertOpen = true;
				AlertDialog.Builder specialtiesBuilder = new AlertDialog.Builder(getActivity());
				specialtiesBuilder.setTitle("Choose Required Specialties");
	
				ListView list = new ListView(getActivity());
				list.setBackgroundColor(getResources().getColor(R.color.white));
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				list.setAdapter(specialtiesAdapter);
				list.setOnItemClickListener(specialtiesClickListener);
				
				// The dialog is built only once a selection list exists, that is, after
				// specialties have loaded. Saved flags are copied into the ListView's check marks.
				if (specialtiesSelected != null) {
					for (int i=0; i<specialtiesSelected.size(); i++) {
						list.setItemChecked(i, specialtiesSelected.get(i));
					}
					
					specialtiesBuilder.setView(list);
				    specialtiesBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	alertOpen = false;
				        }
				    });
				    specialtiesBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							alertOpen = false;
						}
						
					});
	
				    AlertDialog helpDialog = specialtiesBuilder.create();
				    helpDialog.show();
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener specialtiesClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Update state of selected
			try {
				// The ListView toggles its own check mark in CHOICE_MODE_MULTIPLE, and this
				// toggles the matching stored flag, so the two stay in step. A null list or a
				// position out of range is caught here.
				specialtiesSelected.set(position, !specialtiesSelected.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private SearchLocationsTask.ISearchCompleteListener searchCompleteListener = new SearchLocationsTask.ISearchCompleteListener() {

		@Override
		public void onSearchComplete(SearchResults searchResults) {
			pd.dismiss();
			
			// A form detached while searching (rotated) has no view manager.
			ViewManager viewManager = getActivity() != null ? getViewManager() : null;
			if (viewManager != null && ((MainActivity) getActivity()).getOperationsAllowed()) {
				viewManager.showMTFResults(searchResults);
				savedSearchResults = null;
			} else {
				// Save result to be displayed on next resume
				savedSearchResults = searchResults;
			}
		}
	};
	
	private void onUpdateSpecialtiesAndPlaces(ArrayList<Specialty> specialties, ArrayList<Place> places) {
		// Dismisses the progress dialog first, so it closes even when either list is null and
		// nothing else is done.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		
		if (specialties != null && places != null) {
			// The specialties adapter is rebuilt only when no selection exists, which keeps the
			// user's checks across calls. For example, 4 specialties give flags [false, false,
			// false, false] and an adapter of their 4 names in the same order.
			if (specialties != null && specialtiesSelected == null) {
				savedSpecialties = specialties;
				specialtiesSelected = new ArrayList<Boolean>(specialties.size());
				String[] arr = new String[specialties.size()];
				for (int i=0, size=specialties.size(); i<size; i++) {
					arr[i] = specialties.get(i).name;
					specialtiesSelected.add(i, false);
				}
				
				specialtiesAdapter = new ArrayAdapter<String>(getActivity(),
																android.R.layout.simple_list_item_checked,
																arr);
			}
			
			// The place adapter is always rebuilt from the new list. Its names are in list order,
			// so spinner position p is savedPlaces.get(p).
			savedPlaces = places;
			String[] arr = new String[places.size()];
			for (int i=0, size=places.size(); i<size; i++) {
				arr[i] = places.get(i).name;
			}
			placeAdapter = new ArrayAdapter<String>(getActivity(),
													android.R.layout.simple_list_item_1,
													arr);

			choosePlace.setAdapter(placeAdapter);
			choosePlace.setPromptId(R.string.chooseLocation);
		}			
	}
	
	/**
	 * Utility method to remove the keyboard from the display.
	 * @param v - The view that currently has focus.
	 */
	private void removeKeyboard(View v) {
		if (v instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(((EditText)v).getWindowToken(), 0); // hide keyboard
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (savedSearchResults != null) {
			// Delivers the held results through the same listener, which again either shows them
			// or keeps them.
			searchCompleteListener.onSearchComplete(savedSearchResults);
		}
	}
	
	/**
	 * Returns the ids of the flagged specialties, in list order. For example, flags [true, false,
	 * true] give the ids of entries 0 and 2. It returns an empty list when nothing is checked, and
	 * null when the lists are not loaded or their sizes differ.
	 */
	private ArrayList<String> getSpecialtyIds() {
		ArrayList<String> list = null;
		if (savedSpecialties != null && specialtiesSelected != null
				&& savedSpecialties.size() == specialtiesSelected.size()) {
			
			int length = savedSpecialties.size();
			list = new ArrayList<String>();
			for (int i=0; i < length; i++) {
				if (specialtiesSelected.get(i)) {
					list.add(savedSpecialties.get(i).id);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Carries both lists from the background thread to onPostExecute.
	 */
	private class Result {
		public ArrayList<Specialty> specialties = null;
		public ArrayList<Place> places = null;
	}
		
	class UpdateSpecialtiesAndPlaces extends AsyncTask<Void, Integer, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			// Both lists start empty rather than null. A failed load therefore still builds empty
			// adapters, and the cache check makes the next form fetch them again.
			result.specialties = new ArrayList<Specialty>();
			result.places = new ArrayList<Place>();
			
			int response = 0;
			try {
				
				// Sends two GET requests in turn, specialties then places. A non-200 status leaves
				// that list empty but still goes on to the next request. An exception from the
				// network, JSON parsing or a missing key stops everything after it, and the result
				// returns what was added so far. For example, a failed specialties request means
				// the places request is never sent.
				String host = getModel().getServiceHost();
				
				HttpGet httpget = new HttpGet(host + "/api/v1/mtf.svc/specialties");
			    httpget.setHeader("Accept", "application/json");
			    httpget.setHeader("Content-type", "application/json; charset=utf-8");
			            
			    HttpClient httpClient = new DefaultHttpClient();
			    HttpResponse r = httpClient.execute(httpget);
			    response = r.getStatusLine().getStatusCode();
			    
			    //Check status for success (200)
			    if (response == 200) {
			    	HttpEntity he = r.getEntity();
			    	JSONArray ja = new JSONArray(IOUtil.convertStreamToString(he.getContent()));
			    	
			    	// Process returned JSON array
			    	if (ja != null) {
			    		for (int i=0; i<ja.length(); i++) {
			    			JSONObject so = ja.getJSONObject(i);
			    			Specialty s = new Specialty();
			    			// Each element needs "Name" and "Id" strings. If either is missing,
			    			// getString throws and the load ends at that element.
			    			s.name = so.getString("Name");
			    			s.id = so.getString("Id");
			    			result.specialties.add(s);
			    		}
			    	}
			    }
			    
			    // Get places
			    httpget = new HttpGet(host + "/api/v1/mtf.svc/places");
			    httpget.setHeader("Accept", "application/json");
			    httpget.setHeader("Content-type", "application/json; charset=utf-8");
			            
			    httpClient = new DefaultHttpClient();
			    r = httpClient.execute(httpget);
			    response = r.getStatusLine().getStatusCode();
			    
			    //Check status for success (200)
			    if (response == 200) {
			    	HttpEntity he = r.getEntity();
			    	JSONArray ja = new JSONArray(IOUtil.convertStreamToString(he.getContent()));
			    	
			    	// Process returned JSON array
			    	if (ja != null) {
			    		for (int i=0; i<ja.length(); i++) {
			    			JSONObject so = ja.getJSONObject(i);
			    			Place p = new Place();
			    			p.id = so.getString("Id");
			    			// Latitude and Longitude are read as numbers with getDouble; the other
			    			// fields are read as strings.
			    			p.latitude = so.getDouble("Latitude");
			    			p.longitude = so.getDouble("Longitude");
			    			p.country = so.getString("Country");
			    			p.state = so.getString("State");
			    			p.name = so.getString("Name");
			    			result.places.add(p);
			    		}
			    	}
			    }
			    
			} catch (Exception e) { }
			
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Runs on the UI thread, so views and the progress dialog can be touched here, unless
			// the form was detached (rotated or left) while loading.
			if (getActivity() != null)
				onUpdateSpecialtiesAndPlaces(result.specialties, result.places);
		}
	}
}
