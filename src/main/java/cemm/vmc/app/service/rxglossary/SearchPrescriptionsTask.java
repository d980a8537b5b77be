/*
 * Filters the model's cached drug names by keyword in the background and reports the matches to a
 * listener. A static list tracks pending tasks; creating a task with cancelOthers cancels every
 * tracked task first. A half-second delay at the start of doInBackground gives a later task time
 * to cancel this one before it searches.
 */
package cemm.vmc.app.service.rxglossary;

import android.content.Context;
import android.os.AsyncTask;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.DrugName;

import java.util.ArrayList;
import java.util.List;

public class SearchPrescriptionsTask extends AsyncTask<Void, Integer, SearchPrescriptionsResults> {

	/**
	 * Shared by every instance; the constructor adds each new task and onPostExecute removes it.
	 */
	private static List<SearchPrescriptionsTask> listOfSearches = new ArrayList<SearchPrescriptionsTask>();

	public static ArrayList<DrugName> drugNames = null;

	private Context context = null;
	private SearchPrescriptionsParameters searchParameters = null;

	private ISearchPrescriptionsCompleteListener searchCompleteListener = null;
	private Boolean cancelOthers = false;


	@Override
	protected SearchPrescriptionsResults doInBackground(Void... params) {
		try {
			// A cancel(true) during this sleep interrupts it; the exception is ignored, but a
			// cancelled task does not reach onPostExecute, so its listener is never called.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		SearchPrescriptionsResults sr = new SearchPrescriptionsResults();

		if (context != null && searchParameters != null) {

			Model model = Model.getInstance(context);

			ArrayList<DrugName> drugNames = model.getDrugNamesCached();

			sr.searchParameters = searchParameters;

			// check to see if we really should be searching
			if (searchParameters == null || searchParameters.keyword == null || searchParameters.keyword.length() <= 0) {
				sr.drugNames = drugNames;
			} else {
				// clean up keywords
				searchParameters.keyword = searchParameters.keyword.toLowerCase();

				sr.drugNames = new ArrayList<DrugName>();
				DrugName dr;

				int length = drugNames.size();
				for (int i = 0; i < length; i++) {

					dr = drugNames.get(i);
					if (dr != null && dr.label.toLowerCase().contains(searchParameters.keyword)) {
						sr.drugNames.add(dr);
					}

				}
			}

			sr.searchTotal = 0;
		}

		return sr;
	}

	@Override
	protected void onPostExecute(SearchPrescriptionsResults searchResults) {

		if (listOfSearches.contains(this))
			listOfSearches.remove(this);

		if (this.searchCompleteListener != null) {
			searchCompleteListener.onSearchComplete(searchResults);
		}

	}

	public SearchPrescriptionsTask(Context context, SearchPrescriptionsParameters searchParameters,
			ISearchPrescriptionsCompleteListener searchCompleteListener, Boolean cancelOthers) {
		this.context = context;
		this.searchParameters = searchParameters;
		this.searchCompleteListener = searchCompleteListener;
		this.cancelOthers = cancelOthers;

		// Cancelling the tracked tasks and swapping in a new list before adding this task leaves
		// the list holding only the newest search.
		if (cancelOthers && listOfSearches != null) {
			synchronized (listOfSearches) {
				for (SearchPrescriptionsTask task : listOfSearches) {
					task.cancel(true);
				}

				listOfSearches = new ArrayList<SearchPrescriptionsTask>();
			}
		}

		listOfSearches.add(this);
	}

	public interface ISearchPrescriptionsCompleteListener {
		public void onSearchComplete(SearchPrescriptionsResults searchResults);
	}

}
