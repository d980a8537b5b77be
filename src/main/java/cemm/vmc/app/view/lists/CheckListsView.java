/*
 * Shows the model's check lists as rows in a LinearLayout. A tap on a row opens that list, and a
 * long press offers rename or delete through a context menu. updateView rebuilds both the rows and
 * the listViews map from row view to CheckList. It runs on create, on resume and after each add,
 * rename or delete. onCreateContextMenu records the pressed row in selectedItem, and
 * onContextItemSelected turns it back into a CheckList through listViews, so the map must always
 * be rebuilt together with the rows.
 */
package cemm.vmc.app.view.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.lists.CheckList;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckListsView extends CompletableFragment {
	
	View view = null;
	LinearLayout list = null;
	Button createListButton = null;
	LayoutInflater inflater = null;
	/**
	 * Maps each row view built by updateView to the CheckList it shows. Each rebuild replaces it
	 * with a new map, and it stays null until the model first returns a non-null list.
	 */
	HashMap<View,CheckList> listViews = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.check_lists_view, container, false);
		// Kept so updateView can inflate rows later, from dialogs and onResume, after onCreateView
		// has returned.
		this.inflater = inflater;
		list = (LinearLayout) view.findViewById(R.id.list);
		createListButton = (Button) view.findViewById(R.id.create_list_button);
		createListButton.setOnClickListener(createListListener);
		updateView();
		return view;
	}
	
	private void updateView() {
		
		Model model = getModel();
		// With no model nothing is touched, so any rows already shown stay as they were.
		if (model != null) {
			ArrayList<CheckList> lists = model.getCheckLists();
			// Clears old rows first, so running this both from onCreateView and from onResume does
			// not duplicate rows. If the model returns null, the container is left empty and
			// listViews keeps its previous map.
			list.removeAllViews();
			
			if (lists != null) {
				listViews = new HashMap<View,CheckList>();
				for (int i=0; i<lists.size(); i++) {
					CheckList cl = lists.get(i);
					
					// The container is passed only for layout params (attach is false); addView
					// below attaches the row.
					final View listItem = inflater.inflate(R.layout.check_list, list, false);
					listItem.setOnClickListener(new ListClickListener(cl));
					
					TextView text = (TextView) listItem.findViewById(R.id.text);
					text.setText(cl.title);
					
					// Attach list item to context menu
					list.addView(listItem);
					// A long press on this row now calls onCreateContextMenu with the row as v.
					registerForContextMenu(listItem);
					listViews.put(listItem, cl);
				}
			}
		}	
	}
	
	@Override
	public void onResume() {
		// Rebuilds before super so that model changes made while this fragment was hidden show on
		// return.
		updateView();
		super.onResume();
	}
	
	private View.OnClickListener createListListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			// Asks for a title in a text dialog. OK adds a new CheckList with that title, which
			// may be an empty string, to the model and rebuilds. Cancel does nothing.
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle(getResources().getString(R.string.createNewList));
			alert.setMessage(getString(R.string.title));

			// Set an EditText view to get user input 
			final EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			alert.setView(input);

			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				
				CheckList cl = new CheckList();
				cl.title = value;
				
				Model model = getModel();
				if (model != null) {
					model.addCheckList(cl);
					updateView();
				}
			}});

			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			  }
			});
			alert.show();
		}
	};
	
	/**
	 * Holds the CheckList captured when the row was built; a tap hands it to the view manager to
	 * display.
	 */
	private class ListClickListener implements View.OnClickListener {

		private CheckList cl;
		public ListClickListener(CheckList cl) {
			this.cl = cl;
		}
		
		@Override
		public void onClick(View v) {
			if (cl != null) {
				getViewManager().showCheckList(cl);
			}
		}
		
	}
	
	private void renameCheckList(CheckList cl) {
		if (cl != null) {
			// Stored in the field because the OK handler below reads selectedList when it is
			// pressed, not cl. The text field starts empty, not filled with the current title.
			this.selectedList = cl;
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle(getResources().getString(R.string.renameList));
			alert.setMessage(getString(R.string.title));

			// Set an EditText view to get user input 
			final EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			alert.setView(input);

			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				
				// Changes the title on the existing object in place, then passes that same object
				// to updateCheckList.
				selectedList.title = value;
				
				Model model = getModel();
				if (model != null) {
					model.updateCheckList(selectedList);
					updateView();
				}
			}});

			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			  }
			});
			alert.show();
		}
	}
	
	// Context menu options
	private final static int RENAME = Menu.FIRST;
	/**
	 * Item ids RENAME and DELETE are Menu.FIRST and Menu.FIRST + 1, which are 1 and 2.
	 */
	private final static int DELETE = Menu.FIRST +1;
	private CheckList selectedList = null;
	private View selectedItem = null;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The group CHECK_LISTS_VIEW_ID marks this fragment's items. Rename has order NONE (0) and
		// delete has order FIRST (1), so rename is listed first.
		menu.add(ViewManager.CHECK_LISTS_VIEW_ID, RENAME, Menu.NONE, R.string.rename);
		menu.add(ViewManager.CHECK_LISTS_VIEW_ID, DELETE, Menu.FIRST, R.string.delete);
		// onContextItemSelected receives only the MenuItem, so the pressed row is recovered from
		// this field.
		selectedItem = v;
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Looked up on every selection, including selections from other groups that are not
		// handled here.
		selectedList = listViews.get(selectedItem);
		
		boolean match = false;
		// Context item selections can reach other fragments too. Only this fragment's group is
		// consumed; anything else returns false so it can be handled elsewhere.
		if (item.getGroupId() == ViewManager.CHECK_LISTS_VIEW_ID) {
		    switch (item.getItemId()) {
		      case RENAME:
		    	Log.d(getClass().getCanonicalName(),"Rename item");
		    	if (selectedList != null) {
		    		renameCheckList(selectedList);
		    	}
		        break; 
		      case DELETE:
		    	Log.d(getClass().getCanonicalName(),"Delete item");
		    	if (selectedList != null) {
		    		// Prompt user for delete confirmation
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.delete)
					.setMessage(R.string.genericDeleteWarning)
					.setView(new TextView(getActivity()))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	// Removes the list from the model, then rebuilds rows and map without
					    	// it.
					    	getModel().deleteCheckList(selectedList);
					    	updateView();
					    }
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		// Do nothing
				    	}
					})
					.show();
				}
			    break;
		      default:
		        break;
		    }	
		    // Any item in this group counts as handled, including ids that reach the default case.
		    match = true;
		}
		
		return match;
	}
}
