/*
 * Edits the title and sub-title of one checklist item, found by the id in the fragment arguments.
 * Text is copied into the item only when each field loses focus. The save button forces that copy
 * by moving focus, then writes the item back through the model and pops the back stack. Cancel
 * pops the back stack without calling the model.
 */
package cemm.vmc.app.view.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cemm.vmc.app.R;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.lists.CheckListItem;
import cemm.vmc.app.view.CompletableFragment;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CheckListItemEditView extends CompletableFragment {
	
	private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("hh:mm aa");
	
	/**
	 * Argument key for the item id; onSaveInstanceState writes the same key.
	 */
	public static String LIST_ITEM_ID = "listItemId";
	
	private View view = null;
	private Button time = null;
	private EditText title = null;
	private EditText subTitle = null;
	private Button saveButton = null;
	private Button cancelButton = null;
	
	private CheckListItem pli = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.check_list_item_edit_view, container, false);
		
		Bundle b = getArguments();
		// Without the id or a model, no widget is looked up and updateView is not called, so the
		// inflated layout is shown unbound.
		if(b != null && b.containsKey(LIST_ITEM_ID)) {
			
			Long id = b.getLong(LIST_ITEM_ID);
			Model model = getModel();
			if(model != null) {
				pli = model.getCheckListItemById(id);
				
				title = (EditText) view.findViewById(R.id.title);
				title.setOnFocusChangeListener(titleListener);
				subTitle = (EditText) view.findViewById(R.id.sub_title);
				subTitle.setOnFocusChangeListener(entryListener);
				
				saveButton = (Button) view.findViewById(R.id.save_button);
				saveButton.setOnClickListener(saveClickListener);
				cancelButton = (Button) view.findViewById(R.id.cancel_button);
				cancelButton.setOnClickListener(cancelClickListener);
				
				// Runs after all widgets are found, because updateView writes into title and
				// subTitle.
				updateView();
			}
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState != null && pli != null) {
			outState.putLong(LIST_ITEM_ID, pli.id);
		}
	}
	
	/**
	 * Only an EditText's window token is used; any other focused view, or null, leaves the
	 * keyboard as it is.
	 */
	private void removeKeyboard(View v) {
		if(v instanceof EditText) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.hideSoftInputFromWindow(((EditText)v).getWindowToken(), 0);
			}
		}
	}
	
	OnFocusChangeListener titleListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Text typed into a field that still has focus is not yet in pli, which is why the
			// save button moves focus before saving.
			if(!hasFocus && pli != null) {
				pli.title = title.getText().toString();
			}
		}
	};
	
	OnFocusChangeListener entryListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus && pli != null) {
				pli.subTitle = subTitle.getText().toString();
			}
		}
	};
	
	OnClickListener saveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Captured before focus moves, since afterwards the focused view is the save button
			// and removeKeyboard would skip it as not an EditText.
			View selectedView = getActivity().getCurrentFocus();
			//clear focus so title/sub-title changes are stored before the keyboard is removed
			view.clearFocus(); 
			// The EditText losing focus gets onFocusChange with hasFocus false, so its listener
			// copies the typed text into pli.
			saveButton.requestFocus();
			removeKeyboard(selectedView);
			// Runs after the focus change, so pli already holds the latest text of both fields.
			save();
			getFragmentManager().popBackStack();
		}
	};
	
	OnClickListener cancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) { 
			View selectedView = getActivity().getCurrentFocus();
			removeKeyboard(selectedView);
			getFragmentManager().popBackStack();
		}
	};
	
	public void updateView() {
		if(view != null) {
			if(pli != null) {
				view.setEnabled(true);
				
				// A null field leaves the EditText with the text it had from the layout.
				if(pli.title != null) {
					title.setText(pli.title);
				}
				if(pli.subTitle != null) {
					subTitle.setText(pli.subTitle);
				}				
			} else {
				view.setEnabled(false);
			}
		}
	}
	
	public void save() {
		Model model = getModel();
		// Does nothing when the item was not found or no model is available.
		if(pli != null && model != null) {
			model.updateCheckListItem(pli);
		}
	}
	
	/**
	 * Returns the root kept from onCreateView, which is null until that has run.
	 */
	@Override
	public View getView() {
		return view;
	}

}
