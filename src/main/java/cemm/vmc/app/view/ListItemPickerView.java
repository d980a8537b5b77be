/*
 * Shows a prompt and a list backed by a caller-supplied ListAdapter, and reports the tapped row
 * through the complete listener. setListContent can run before or after the view exists. It stores
 * its arguments and applies them to whichever views are already present, and onCreateView
 * reapplies stored content once the views are created.
 */
package cemm.vmc.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cemm.vmc.app.R;

public class ListItemPickerView extends CompletableFragment {
	private ListView lv;
	private TextView prompt;
	private ListAdapter adapter = null;
	private String promptText;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_item_picker_view, container,
				false);
		
		this.prompt = (TextView) v.findViewById(R.id.prompt);
		this.lv = (ListView) v.findViewById(R.id.list);

		// The prompt is restored only when an adapter was also stored.
		if (this.adapter != null) {
			setListContent(this.promptText, this.adapter);
		}

		return v;
	}

	public void setListContent(String promptText, ListAdapter adapter) {
		this.adapter = adapter;
		this.promptText = promptText;

		if (this.lv != null) {
			this.lv.setAdapter(this.adapter);
			this.lv.setOnItemClickListener(this.listener);
		}
		
		// A null prompt leaves the layout's own text in place.
		if(this.prompt != null && promptText != null) {
			this.prompt.setText(promptText);
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			// The zero-based row position reaches listeners autoboxed as an Integer.
			ListItemPickerView.this.dispatchComplete(position);
		}
	};
}
