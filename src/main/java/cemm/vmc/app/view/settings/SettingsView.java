/*
 * Shows a settings screen that turns a list of PageInfo entries into rounded buttons, each using
 * its entry's title and click listener. The one entry starts a ModelUpdater behind an
 * indeterminate progress dialog. The updater's callback closes that dialog and shows a long toast
 * for success or failure. The dialog field pd is shared by the listener and the callback, so the
 * callback relies on a click having set it first.
 */
package cemm.vmc.app.view.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cemm.vmc.app.R;
import cemm.vmc.app.model.ModelUpdater;
import cemm.vmc.app.model.vo.PageInfo;
import cemm.vmc.app.model.vo.User;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;

public class SettingsView extends CompletableFragment {

	ProgressDialog pd;
	LayoutInflater inflater = null;
	User user = null;
	View v = null;

	public static SettingsView instance() {
		return new SettingsView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.settings_view, container, false);
		ViewGroup holder = (ViewGroup) v.findViewById(R.id.holder);
		ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
		pages.add(new PageInfo(getString(R.string.updateContent), null,
				onUpdateContentClick));

		// One rounded button per settings entry
		for (int i = 0; i < pages.size(); i++) {
			PageInfo pi = pages.get(i);
			View b = inflater
					.inflate(R.layout.rounded_button, holder, false);
			TextView t = (TextView) b.findViewById(R.id.text);
			t.setText(pi.title);
			// setPadding takes pixels, so the padding does not scale with screen density.
			b.setPadding(5, 10, 5, 10);
			b.setOnClickListener(pi.clickListener);
			holder.addView(b);
		}
		return v;
	}

	View.OnClickListener onUpdateContentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(getActivity(), getResources().getString(R.string.updatingContent), "", true);
			new ModelUpdater(getActivity(), callback).execute();	
		}
	};

	ModelUpdater.UpdaterCallback callback = new ModelUpdater.UpdaterCallback() {
		@Override
		public void onUpdaterComplete(Boolean success) {
			pd.dismiss();
			if (success) {
				Toast.makeText(getActivity(), getActivity().getText(R.string.contentHasBeenUpdated), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), getActivity().getText(R.string.errorWhileUpdatingContent), Toast.LENGTH_LONG).show();
			}
		}
	};
}
