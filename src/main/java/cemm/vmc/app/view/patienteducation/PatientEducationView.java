/*
 * Builds the patient education menu of six rounded arrow buttons, one per PageInfo. Each button
 * shows a title string and is wired to a listener that asks the view manager to open the matching
 * screen. The listener fields are set while the fragment is constructed, so they already exist
 * when onCreateView reads them.
 */
package cemm.vmc.app.view.patienteducation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.PageInfo;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;

/**
 * This is the rootView for patient education. It shows a menu of buttons that
 * open the other patient education views (e.g. ask a provider, immunization
 * schedules, medical animations, etc..).
 */
public class PatientEducationView extends CompletableFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.patient_education_view, container,
				false);

		ViewGroup holder = (ViewGroup) v.findViewById(R.id.holder);
		// The order of the adds is the order of the buttons from top to bottom. The null second
		// argument of PageInfo is not read anywhere in this view.
		ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
		pages.add(new PageInfo(getString(R.string.askProvider), null,
				onAskProviderClick));
		pages.add(new PageInfo(getString(R.string.conditions), null,
				onConditionsClick));
		pages.add(new PageInfo(getString(R.string.immunizationSchedules), null,
				onImmunizationSchedulesClick));
		pages.add(new PageInfo(getString(R.string.medicalAnimationLibrary),
				null, onMedicalAnimationLibraryClick));

		pages.add(new PageInfo(getString(R.string.myPrescriptions), null,
				onMyPrescriptionsClick));

		pages.add(new PageInfo(getString(R.string.cemmLibrary), null,
				onCemmLibraryClick));
		for (int i = 0; i < pages.size(); i++) {
			PageInfo pi = pages.get(i);

			// Inflating with attachToRoot false returns the button itself, so its text and
			// listener can be set before it is added to the holder by hand. With true, inflate
			// would return the holder instead of the button.
			View b = inflater.inflate(R.layout.rounded_arrow_button, holder,
					false);

			TextView t = (TextView) b.findViewById(R.id.text);
			t.setText(pi.title);

			// Padding values are in pixels: 5 on the left and right, 10 on the top and bottom.
			b.setPadding(5, 10, 5, 10);
			b.setOnClickListener(pi.clickListener);
			holder.addView(b);
		}

		return v;
	}

	/**
	 * Each listener only forwards the tap to the view manager. The menu keeps no state of its own.
	 */
	private View.OnClickListener onAskProviderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getViewManager().showAskProvider();
		}
	};

	private View.OnClickListener onConditionsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getViewManager().showConditions();
		}
	};

	private View.OnClickListener onImmunizationSchedulesClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getViewManager().showImmunizationScheduleAges();
		}
	};

	private View.OnClickListener onMedicalAnimationLibraryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getViewManager().showMedicalAnimationLibrary();
		}
	};

	private View.OnClickListener onMyPrescriptionsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getViewManager().showMyPrescriptions();
		}
	};

	private View.OnClickListener onCemmLibraryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getViewManager().showCemmLibrary();
		}
	};
}
