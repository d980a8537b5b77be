/*
 * Shows a searchable list of medical conditions and opens the chosen one as an HTML page.
 * onCreateView wires the search field, clear button and list, taking the adapter from buildAdapter
 * and the click handler from getOnListClick; subclasses override those two to show other data on
 * the same screen. Typing filters the adapter, the clear button empties the field, which triggers
 * a refilter to the full list, and the keyboard is hidden when the field loses focus or the
 * fragment pauses.
 */
package cemm.vmc.app.view.patienteducation;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.Condition;
import cemm.vmc.app.model.vo.WebResource;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;

public class ConditionsView extends CompletableFragment
{
	ArrayAdapter<?> adapter;
	EditText text;
	Button clear;
	
	/**
	 * Protected so subclasses building their own adapter fill the same array.
	 */
	protected WebResource[] values = null;
	
	View.OnFocusChangeListener textFocusChangeListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if(!hasFocus)
				removeKeyboard(v);
		}		
	};
	
	private View.OnClickListener onClearClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			text.setText("");
		}		
	};
	
	private AdapterView.OnItemClickListener _onListClick = null;
	
	TextWatcher onSearchChange = new TextWatcher() 
	{
		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		// Fires on every edit; filtering with an empty string makes the ArrayAdapter filter show
		// all items again, so clearing the field restores the full list.
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			if(text.getText().length() > 0)
				adapter.getFilter().filter(text.getText());
			else
				adapter.getFilter().filter("");
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.conditions_view, container, false);
		
		text = (EditText)v.findViewById(R.id.search_text);
		text.addTextChangedListener(onSearchChange);
	    text.setOnFocusChangeListener(textFocusChangeListener);
	    
	    clear = (Button)v.findViewById(R.id.clear);
	    clear.setOnClickListener(onClearClick);
	    	    
		ListView lv = (ListView)v.findViewById(R.id.list_view);
		// getOnListClick and buildAdapter are overridable, so in a subclass its own versions are
		// the ones wired here.
		lv.setOnItemClickListener(getOnListClick());
		
		adapter = buildAdapter();
		lv.setAdapter ( adapter );
		
		return v;		
	}	
	
	protected ArrayAdapter<?> buildAdapter()
	{
		// values is rebuilt here; the click listener reads the tapped row from the filtered adapter.
		ArrayList<Condition> conditions = getModel().getConditions();
		int size = conditions.size();
		values = new WebResource[size];
		for(int i=0; i<size; i++)	
			values[i]= new WebResource(conditions.get(i).name, conditions.get(i));		
		return new  ArrayAdapter<Object>(getActivity(), R.layout.simple_list_view_item, values);
	}

	@Override
	public void onPause() 
	{
		// getCurrentFocus may return null or a non-text view; removeKeyboard then does nothing.
		View selectedView = getActivity().getCurrentFocus();
		removeKeyboard(selectedView);
		super.onPause();
	}
	
	private void removeKeyboard(View v)
	{
		// Only an EditText brings up the keyboard on this screen, so any other view is ignored.
		if(v instanceof EditText)
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(((EditText)v).getWindowToken(), 0);
		}
	}
	
	protected AdapterView.OnItemClickListener getOnListClick() 
	{
		// Created on first call and cached, so repeated calls return the same listener.
		if(_onListClick == null)
			_onListClick = new AdapterView.OnItemClickListener()
		    {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					WebResource wr = (WebResource) parent.getItemAtPosition(position);
					// A resource carrying a web item is shown from that item; otherwise it is
					// shown from its resource path.
					if(wr.webItem != null)
					{
						getViewManager().showHTMLPage(wr.title, wr.webItem);
					}
					else
					{
						getViewManager().showHTMLPage(wr.title, wr.webResourcePath);
					}					
				}
		    };
		return(_onListClick);
	}
}
