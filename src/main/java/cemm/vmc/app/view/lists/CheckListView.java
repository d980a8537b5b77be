/*
 * Shows the items of one checklist, found by the id in the fragment arguments, as rows rebuilt
 * from the model on every resume. A selectable checklist hides the add buttons, orders its items
 * under group headers and reports a tapped item through dispatchComplete. Otherwise each row opens
 * the item editor, its checkbox writes the selected state back through the model, and a long press
 * offers delete behind a confirmation dialog. listItemViews maps each row back to its item so the
 * context menu can find what to delete.
 */
package cemm.vmc.app.view.lists;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.lists.CheckList;
import cemm.vmc.app.model.vo.lists.CheckListItem;
import cemm.vmc.app.model.vo.lists.CheckListItemGroup;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CheckListView extends CompletableFragment {
	
	/**
	 * Argument key for the checklist id; onSaveInstanceState writes the same key.
	 */
	public static String LIST_ID = "listId";
	/**
	 * Item id of the delete entry within the CHECK_LIST_VIEW_ID menu group.
	 */
	private static final int DELETE = 1;
	
	private CheckListItem selectedListItem;
	
	View view = null;
	LinearLayout list = null;
	
	View buttonHolder = null;
	Button createItemButton = null;
	Button chooseFromListButton = null;
	
	LayoutInflater inflater = null;
	
	private CheckList cl = null;
	/**
	 * Maps each row's button view to its item; replaced on every rebuild, so it holds only the
	 * rows now shown.
	 */
	HashMap<View, CheckListItem> listItemViews = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		Model model = getModel();
		if(bundle != null && model != null) {
			// A missing key reads as 0 from the Bundle and is passed to the lookup as is.
			Long id = bundle.getLong(LIST_ID);
			cl = model.getCheckListById(id);
			// When no checklist is found, view stays null and the fragment returns no layout;
			// updateView then also does nothing, since cl is null.
			if(cl != null) {
				view = inflater.inflate(R.layout.check_list_view, container, false);
				this.inflater = inflater;
				list = (LinearLayout) view.findViewById(R.id.list);
				buttonHolder = view.findViewById(R.id.button_holder);
				createItemButton = (Button) view.findViewById(R.id.create_item_button);
				createItemButton.setOnClickListener(createItemButtonListener);
				
				chooseFromListButton = (Button) view.findViewById(R.id.choose_from_list_button);
				chooseFromListButton.setOnClickListener(chooseFromListListener);
			}
		}
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState != null && cl != null) {
			outState.putLong(LIST_ID, cl.id);
		}
	}
	
	private OnClickListener createItemButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Model model = getModel();
			if(model != null) {
				CheckListItem pli = new CheckListItem();
				// Adds a blank item and rebuilds at once; its empty title shows the title hint.
				model.addCheckListItemToList(cl, pli);
				updateView();
			}
		}
	};
	
	private OnClickListener chooseFromListListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Model model = getModel();
			if(model != null) {
				// The model check only guards the call; the selector receives the current
				// checklist.
				getViewManager().showDefaultCheckListItemSelector(cl);
			}
		}
	};
	
	private void updateView() {
		if(cl != null) {
			// Buttons are only ever hidden here; for non-selectable lists the layout's own
			// visibility applies.
			if(cl.selectable) {
				//hide button holder
				buttonHolder.setVisibility(View.GONE);
			}
			
			Model model = getModel();
			if(model != null) {
				ArrayList<CheckListItem> listItems = model.getCheckListItemsByList(cl);
				// Old rows are cleared only when a model is available; without one they stay as
				// they were.
				list.removeAllViews();
				if(listItems != null) {
					listItemViews = new HashMap<View, CheckListItem>();
					
					//sorts list items by group if checklist is selectable
					if(cl.selectable) {
						// Items whose group id matches no known group are left out of the sorted
						// result.
						listItems = sort(listItems);
					}
					
					for(int i = 0; i < listItems.size(); i++) {
						CheckListItem cli = listItems.get(i);
						
						View listItem = inflater.inflate(R.layout.check_list_item, list, false);
						
						TextView groupTitle = (TextView) listItem.findViewById(R.id.group_title);
						// The header appears only on an item that sort marked as first in its
						// group and that has a group attached.
						if(cli.getShowGroupHeader() && cli.getChecklistItemGroup() != null) {
							groupTitle.setVisibility(View.VISIBLE);
							groupTitle.setText(cli.getChecklistItemGroup().title);
						}
						
						View button = listItem.findViewById(R.id.button);
						CheckBox cb = (CheckBox) listItem.findViewById(R.id.check_box);
						cb.setChecked(cli.selected);
						View arrow = listItem.findViewById(R.id.arrow);
						TextView text = (TextView) listItem.findViewById(R.id.text);
						if(cli.title != null && cli.title.length() != 0) {
							text.setText(cli.title);
						} else {
							// A null or empty title shows the title string as a hint instead.
							text.setHint(getString(R.string.title));
						}
						TextView subText = (TextView) listItem.findViewById(R.id.text_sub);
						subText.setText(cli.subTitle);
						
						// Keyed by the same view registered for the context menu, so the view
						// passed to onCreateContextMenu finds its item.
						listItemViews.put(button, cli);
						
						list.addView(listItem);
						
						if(cl.selectable) {
							button.setOnClickListener(new SelectableClickListener(cli));
							cb.setVisibility(View.GONE);
							arrow.setVisibility(View.GONE);
						} else {
							// Context menu, editor and checkbox handling apply only to
							// non-selectable lists.
							this.registerForContextMenu(button);
							button.setOnClickListener(new ListItemClickListener(cli));
							cb.setOnCheckedChangeListener(new CheckedChangedListener(cli));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sorts groups and items by their natural order, then, group by group, appends the items with
	 * that group's id, flagging the first one for a header. Example: groups A(id 1) and B(id 2)
	 * with sorted items x(2), y(1), z(1) give y, z under A with y flagged, then x under B, also
	 * flagged. With no groups, the items come back in their given order.
	 */
	private ArrayList<CheckListItem> sort(ArrayList<CheckListItem> items) {
		ArrayList<CheckListItem> arr = new ArrayList<CheckListItem>();
		ArrayList<CheckListItemGroup> groups = getModel().getCheckListItemGroups();

		if(groups != null && groups.size() != 0) {
			Collections.sort(groups);
			Collections.sort(items);

			for(CheckListItemGroup group : groups) {

				Boolean isFirstItem = true;
				for(CheckListItem item : items) {

					if(group.id == item.checklistItemGroupId) {
						if(isFirstItem) {
							// The flag is set on the item object and never cleared here, so it
							// stays true on later rebuilds.
							item.setShowGroupHeader(true);
						}
						item.setChecklistItemGroup(group);
						arr.add(item);
						isFirstItem = false;
					}
				}
			}
		} else {
			arr = items;
		}
		
		return arr;
	}
	
	@Override
	public void onResume() {
		// Rebuilding on resume shows changes made in the editor or selector after returning to
		// this fragment.
		updateView();
		super.onResume();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The group CHECK_LIST_VIEW_ID must match the case in onContextItemSelected, where any other
		// group is left to other handlers by returning false.
		menu.add(ViewManager.CHECK_LIST_VIEW_ID, DELETE, 0, R.string.delete);
		// Stored so onContextItemSelected can map the long-pressed row back to its item.
		selectedItem = v;
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	private View selectedItem = null;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Kept in a field because the dialog's OK callback runs later and reads it then.
		selectedListItem = listItemViews.get(selectedItem);
		
		switch (item.getGroupId()) {
			case ViewManager.CHECK_LIST_VIEW_ID:
				switch (item.getItemId()) {
					case DELETE:
						Log.d(this.getClass().getCanonicalName(), "Delete item");
						if(selectedListItem != null) {
							
							new AlertDialog.Builder(getActivity())
							.setTitle(R.string.delete)
							.setMessage(R.string.genericDeleteWarning)
							.setView(new TextView(getActivity()))
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Deletes through the model, then rebuilds so the row
									// disappears.
									getModel().deleteCheckListItem(selectedListItem);
									updateView();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									//don't do anything
								}
							}).show();
							
						}
						break;
				}
				// Any item in this group counts as handled, even one with an id other than DELETE.
				return true;
		}

		// Items from other groups are left to other handlers.
		return false;
	}
	
	private class CheckedChangedListener implements OnCheckedChangeListener {

		private CheckListItem listItem;
		
		public CheckedChangedListener(CheckListItem listItem) {
			this.listItem = listItem;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Model model = getModel();
			if(model != null) {
				listItem.selected = isChecked;
				// Keeps the item the model returns, so later checkbox changes update that object.
				listItem = model.updateCheckListItem(listItem);
			}
		}	
	}
	
	private class ListItemClickListener implements View.OnClickListener {
		
		private CheckListItem listItem;
		
		public ListItemClickListener(CheckListItem listItem) {
			this.listItem = listItem;
		}
		
		@Override
		public void onClick(View v) {
			if(cl != null) {
				getViewManager().showCheckListItemEditView(listItem);
			}
		}
	}
	
	private class SelectableClickListener implements View.OnClickListener {
		
		private CheckListItem listItem;
		
		public SelectableClickListener(CheckListItem listItem) {
			this.listItem = listItem;
		}

		@Override
		public void onClick(View v) {
			// Reports the tapped item as this fragment's result.
			dispatchComplete(listItem);
		}
	}
}
