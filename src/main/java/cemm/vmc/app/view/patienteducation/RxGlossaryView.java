/*
 * Lets the user search drug names and pick one. onCreateView shows a syncing dialog and runs
 * UpdateDrugNamesTask; when that finishes, a search with default parameters runs, and each edit of
 * the search field starts a new search with the typed keyword. Every search result reaches
 * setSearchResults, which replaces productNames and refreshes the list. Both ProductNameAdapter
 * and the item click listener index productNames by position. Tapping a name pops this fragment
 * off the back stack and completes it with that DrugName.
 */
package cemm.vmc.app.view.patienteducation;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.WebResource;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.service.rxglossary.SearchPrescriptionsParameters;
import cemm.vmc.app.service.rxglossary.SearchPrescriptionsResults;
import cemm.vmc.app.service.rxglossary.SearchPrescriptionsTask;
import cemm.vmc.app.service.rxglossary.UpdateDrugNamesTask;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searchable list of drug names. Selecting a name completes this view with
 * that name.
 */
public class RxGlossaryView extends CompletableFragment {
	ProgressDialog pd;
	LayoutInflater inflater = null;
	EditText text;
	Button clear;
	protected WebResource[] values = null;

	ListView list = null;
	ProductNameAdapter adapter;

	/**
	 * Runs once the drug-name sync ends, whether or not the database changed. It fills the list
	 * with a search built from default parameters.
	 */
	private UpdateDrugNamesTask.IUpdateDrugNamesCompleteListener updateCompleteListener = new UpdateDrugNamesTask.IUpdateDrugNamesCompleteListener() {
		@Override
		public void onUpdateComplete(Boolean updatedDatabase) {
			SearchPrescriptionsParameters sp = new SearchPrescriptionsParameters();
			SearchPrescriptionsTask task = new SearchPrescriptionsTask(
					getActivity(), sp, searchCompleteListener, true);
			task.execute();
		}
	};

	/**
	 * Replaced rather than cleared on each new result or keystroke. The adapter and the click
	 * listener always read whichever instance is current.
	 */
	private ArrayList<DrugName> productNames = new ArrayList<DrugName>();
	private SearchPrescriptionsResults searchResults = null;

	// Hide the soft keyboard when the search field loses focus.
	View.OnFocusChangeListener textFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				removeKeyboard(v);
			}
		}
	};

	/**
	 * Clearing the text fires onSearchChange, so this also empties the list and starts a search
	 * with an empty keyword.
	 */
	private View.OnClickListener onClearClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			text.setText("");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		View v = inflater.inflate(R.layout.rxglossary_view, container, false);

		text = (EditText) v.findViewById(R.id.search_text);
		text.addTextChangedListener(onSearchChange);
		text.setOnFocusChangeListener(textFocusChangeListener);

		clear = (Button) v.findViewById(R.id.clear);
		clear.setOnClickListener(onClearClick);

		list = (ListView) v.findViewById(R.id.list_view);
		adapter = new ProductNameAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);

		// Indeterminate dialog that stays up until a search completes, when searchCompleteListener
		// dismisses it.
		pd = ProgressDialog.show(getActivity(), null, getResources()
				.getString(R.string.syncing), true);

		UpdateDrugNamesTask task = new UpdateDrugNamesTask(getActivity(),
				updateCompleteListener);
		task.execute();

		return v;
	}

	/**
	 * A null result, or one without drugNames, keeps the current names and stored results but
	 * still refreshes the list. An empty result shows a toast and empties the list. Otherwise the
	 * names are copied in order, each inserted at its own index, so three results land at
	 * positions 0, 1 and 2.
	 */
	public void setSearchResults(SearchPrescriptionsResults sr) {
		if (sr != null && sr.drugNames != null) {
			synchronized (productNames) {
				if (sr.drugNames.size() == 0) {
					Toast.makeText(getActivity(), R.string.zeroResults,
							Toast.LENGTH_LONG).show();
					productNames = new ArrayList<DrugName>();
				} else {
					// The new results replace the names shown (onResume applies the same results
					// again), in their own order.
					productNames = new ArrayList<DrugName>();
					int total = sr.drugNames.size();
					for (int i = 0; i < total; i++) {
						if (productNames.size() >= i) {
							productNames.add(i, sr.drugNames.get(i));
						}
					}
				}
			}
			// Kept so onResume can rebuild the list from the last results.
			searchResults = sr;
		}

		// list is null before onCreateView, so results that arrive earlier are only stored.
		if (list != null) {
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		// Reapplies the last results when the view exists and a search has finished, before the
		// base class resumes.
		if (list != null && searchResults != null) {
			setSearchResults(searchResults);
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// The focused view may be null or not a text field. removeKeyboard then does nothing,
		// since instanceof is false in both cases.
		View selectedView = getActivity().getCurrentFocus();
		removeKeyboard(selectedView);
		super.onPause();
	}

	@Override
	protected void dispatchComplete(Object obj) {
		// Removes this fragment from the back stack before the base class delivers the chosen
		// name.
		getViewManager().getFragmentManager().popBackStack();

		super.dispatchComplete(obj);
	}

	private void removeKeyboard(View v) {
		if (v instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(((EditText) v).getWindowToken(), 0);
			}
		}
	}

	/**
	 * getItem returns the position itself and every item id is 0, so code that needs the data
	 * reads productNames rather than the adapter.
	 */
	class ProductNameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return productNames.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {
			// A recycled row view is refilled in place. A new row is inflated from the simple item
			// layout and recorded in views together with its name.
			DrugName pn = productNames.get(pos);

			if (v != null) {
				updateView(v, pn);
			} else {
				v = inflater.inflate(R.layout.simple_list_view_item, p, false);
				updateView(v, pn);
				views.put(v, pn);
			}
			return v;
		}

		private void updateView(View v, DrugName pn) {
			// A null entry is shown with the label of a fresh DrugName, so the row still renders
			// instead of throwing.
			if (pn == null) {
				pn = new DrugName();
			}
			TextView title = (TextView) v.findViewById(android.R.id.text1);
			title.setText(pn.label);
		}
	}

	private HashMap<View, DrugName> views = new HashMap<View, DrugName>();

	/**
	 * Creates the list view item click listener on demand.
	 */
	protected AdapterView.OnItemClickListener getOnListClick() {
		// The listener is built on the first call and reused afterwards. A resource with a webItem
		// opens that item; otherwise its webResourcePath is shown, both under the resource's
		// title.
		if (_onListClick == null) {
			_onListClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					WebResource wr = values[position];
					if (wr.webItem != null) {
						getViewManager().showHTMLPage(wr.title, wr.webItem);
					} else {
						getViewManager().showHTMLPage(wr.title,
								wr.webResourcePath);
					}
				}
			};
		}
		return _onListClick;
	}

	private AdapterView.OnItemClickListener _onListClick = null;
	TextWatcher onSearchChange = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, int start, int before,
				int count) {
			// Set the list to start with the header hidden.
			if (list != null) {
				list.setSelectionAfterHeaderView();
			}
			// Each change empties the list at once and searches for the whole current text. For
			// example, typing "s" after "a" searches for "as".
			wipeContent();
			SearchPrescriptionsParameters sp = new SearchPrescriptionsParameters();
			sp.keyword = s.toString();
			SearchPrescriptionsTask task = new SearchPrescriptionsTask(
					getActivity(), sp, searchCompleteListener, true);
			task.execute();
		}
	};

	/**
	 * Requires list to be set, since the adapter is reached through it.
	 */
	private void wipeContent() {
		productNames = new ArrayList<DrugName>();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the current productNames. A null entry is ignored and the view
			// stays open.
			DrugName dn = productNames.get(position);
			if (dn != null) {
				dispatchComplete(dn);
			}
		}
	};

	private SearchPrescriptionsTask.ISearchPrescriptionsCompleteListener searchCompleteListener = new SearchPrescriptionsTask.ISearchPrescriptionsCompleteListener() {
		@Override
		public void onSearchComplete(SearchPrescriptionsResults sr) {
			// Only the first completed search finds the dialog still showing; later searches skip
			// the dismiss.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			setSearchResults(sr);
		}
	};
}
