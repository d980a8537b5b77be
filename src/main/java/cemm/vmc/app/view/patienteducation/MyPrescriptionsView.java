/*
 * Lists the user's drug selections from the model and lets the user add, open and delete them.
 * Adding goes through the Rx glossary screen, whose callback wraps the chosen DrugName in a new
 * DrugSelection, stores it in the model and appends it to drugSelections. Each row view is mapped
 * to its DrugSelection in views; the click handler uses that map to open the detail screen, and
 * the context menu uses it to find the item to delete. onResume reloads the list from the model,
 * so edits saved on the detail screen show on return.
 */
package cemm.vmc.app.view.patienteducation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.model.vo.rx.DrugSelection;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPrescriptionsView extends CompletableFragment {
	LayoutInflater inflater = null;
	Button addPrescription;
	ListView list = null;
	/**
	 * The backing list for the adapter; it is replaced wholesale on resume and changed in place on
	 * add and delete.
	 */
	ArrayList<DrugSelection> drugSelections = new ArrayList<DrugSelection>();
	/**
	 * Maps each row view to the drug it currently shows; a recycled row is put again with its new
	 * drug, which overwrites the old entry.
	 */
	private HashMap<View, DrugSelection> views = new HashMap<View, DrugSelection>();
	ProductNameAdapter adapter;
	/**
	 * Menu items are added in group MY_PRESCRIPTIONS_VIEW_ID so onContextItemSelected can tell this
	 * fragment's items from others.
	 */
	private final static int DELETE = 1;
	/**
	 * Kept in a field because the delete dialog's OK handler runs after onContextItemSelected has
	 * returned.
	 */
	private DrugSelection selectedDrugItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.my_prescriptions_view,
				container, false);
		
		addPrescription = (Button) v.findViewById(R.id.add_prescription);
		addPrescription.setOnClickListener(addPrescriptionClickListener);
		
		list = (ListView) v.findViewById(R.id.list_view);
		
		drugSelections = getModel().getDrugSelections();
		adapter = new ProductNameAdapter();
		list.setAdapter(adapter);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		synchronized (drugSelections) {
			// Reloads so that changes saved from the detail screen appear when coming back.
			drugSelections = getModel().getDrugSelections();
			if (list != null) {
				((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	private OnClickListener addPrescriptionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getViewManager().showRxGlossary(prescriptionSelectedListener);
		}
	};
	
	ICompleteListener prescriptionSelectedListener = new ICompleteListener() {
		@Override
		public void onComplete(Object obj) {
			// Ignores a cancelled glossary pick (null) and anything that isn't a DrugName.
			if (obj==null) return;
			if (obj instanceof DrugName) {
				DrugSelection ds = new DrugSelection((DrugName)obj);
				synchronized(drugSelections) {
					Model model = getModel();
					// Keeps the instance the model returns rather than the one passed in.
					ds = model.addDrugSelection(ds);
					drugSelections.add(ds);
					if (list != null) {
						((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	class ProductNameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return drugSelections.size();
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
		public View getView(int pos, View v, ViewGroup parent) {
			DrugSelection ds = drugSelections.get(pos);
			if (v != null) {
				updateView(v, ds);
			} else {
				v = inflater.inflate(R.layout.simple_list_view_item, parent, false);
				updateView(v, ds);
			}
	        return (v);
	    }
		
		private void updateView(View v, DrugSelection ds) {
			// A null entry is shown with the label of a default DrugSelection.
			if (ds==null) ds = new DrugSelection();
			TextView title = (TextView) v.findViewById(android.R.id.text1);
			title.setText(ds.label);
		  
		    views.put(v, ds);
		    // Each row registers itself, so a long press opens this fragment's context menu with
		    // that row as the view.
		    registerForContextMenu(v);
		    v.setOnClickListener(onClickListener);
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DrugSelection ds = views.get(v);
			if (ds != null) {
				getViewManager().showMyPrescriptionDetails(ds);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DrugSelection ds = drugSelections.get(position);
			if (ds != null) {
				getViewManager().showMyPrescriptionDetails(ds);
			}
		}

	};

	private View selectedItem = null;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		menu.add(ViewManager.MY_PRESCRIPTIONS_VIEW_ID, DELETE, 0, R.string.delete);
		// Remembers the long-pressed row; onContextItemSelected maps it back to its drug through
		// views.
		selectedItem = v;
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		selectedDrugItem = views.get(selectedItem);
		
		// Returns true for any item of this group, consuming it even when no drug was found for
		// the row.
		if (item.getGroupId() == ViewManager.MY_PRESCRIPTIONS_VIEW_ID) {
			switch (item.getItemId()) {
			case DELETE:
				Log.d(getClass().getCanonicalName(), "Delete item");
				if (selectedDrugItem != null) {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.delete)
					.setMessage(R.string.genericDeleteWarning)
					.setView(new TextView(getActivity()))
					.setPositiveButton(R.string.ok,
			    		new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Deletes from the model first, then drops the same object from
								// the local list and redraws.
								getModel().deleteDrugSelection(selectedDrugItem);
								if (list != null) {
									synchronized (drugSelections) {
										drugSelections.remove(selectedDrugItem);
										((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
									}
								}
			    		}
			    	})
			    	.setNegativeButton(R.string.cancel,
			    		new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int whichButton) {
			    			}
			        })
			        .show();
				}
				break;
			}
			result = true;
		}
		return result;
	}
}
