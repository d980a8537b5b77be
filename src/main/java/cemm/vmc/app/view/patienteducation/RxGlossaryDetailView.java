/*
 * Shows details for one drug name: its label, the active ingredient, the forms and dosages of its
 * products, and links to its documents. setProductName stores the name and starts
 * GetPrescriptionInfoTask for its guid. The completion listener stores the results and calls
 * updateView. Because updateView returns early until the root view, the name and the results all
 * exist, the screen fills in once the later of onCreateView and the task's completion has
 * happened, in either order.
 */
package cemm.vmc.app.view.patienteducation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.rx.ApplicationDocument;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.model.vo.rx.Product;
import cemm.vmc.app.service.rxglossary.GetPrescriptionInfoResults;
import cemm.vmc.app.service.rxglossary.GetPrescriptionInfoTask;
import cemm.vmc.app.view.CompletableFragment;

public class RxGlossaryDetailView extends CompletableFragment {
	/**
	 * Root view. It stays null until onCreateView runs, which keeps updateView from touching the
	 * widgets before they are looked up.
	 */
	View v;

	LayoutInflater inflater = null;
	private DrugName productName = null;
	private GetPrescriptionInfoResults prescriptionInfoResults = null;

	TextView title = null;
	TextView activeIngredients = null;
	LinearLayout formsList = null;
	LinearLayout linksList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		v = inflater.inflate(R.layout.rxglossary_detail_view, container, false);

		title = (TextView) v.findViewById(R.id.title);
		activeIngredients = (TextView) v.findViewById(R.id.active_ingredients);
		formsList = (LinearLayout) v.findViewById(R.id.formslist);
		linksList = (LinearLayout) v.findViewById(R.id.linkslist);

		updateView();

		return v;
	}

	/**
	 * productName must be non-null, since its guid is read at once. The task's results arrive
	 * later through getPrescriptionInfoCompleteListener.
	 */
	public void setProductName(DrugName productName) {
		this.productName = productName;
		GetPrescriptionInfoTask task = new GetPrescriptionInfoTask(
				getActivity(), productName.guid,
				getPrescriptionInfoCompleteListener);
		task.execute();
	}

	private void updateView() {
		if (v == null || productName == null || prescriptionInfoResults == null) {
			return;
		}

		title.setText(productName.label);
		int size;
		int i;

		// The ingredient text comes from the first product only. With no products, the ingredient
		// text and the forms list are left as laid out.
		if (prescriptionInfoResults.products != null
				&& prescriptionInfoResults.products.size() > 0) {
			activeIngredients
					.setText(prescriptionInfoResults.products.get(0).ActiveIngredient);
			size = prescriptionInfoResults.products.size();
			for (i = 0; i < size; i++) {
				Product product = prescriptionInfoResults.products.get(i);
				View productView = inflater.inflate(
						R.layout.rxglossary_checkable_item, formsList, false);
				CheckBox box = (CheckBox) productView
						.findViewById(R.id.checkbox);
				TextView tv = (TextView) productView.findViewById(R.id.text);
				// For example, Form "Tablet" and Dosage "10 mg" give the row text "Tablet 10 mg".
				String text = "" + product.Form + " " + product.Dosage;
				tv.setText(text);
				formsList.addView(productView);
			}
		}

		if (prescriptionInfoResults.documents != null
				&& prescriptionInfoResults.documents.size() > 0) {
			size = prescriptionInfoResults.documents.size();
			for (i = 0; i < size; i++) {
				ApplicationDocument document = prescriptionInfoResults.documents
						.get(i);
				View documentView = inflater.inflate(R.layout.rxglossary_item,
						formsList, false);
				TextView tv = (TextView) documentView.findViewById(R.id.text);
				// A non-empty title is followed by a space and then the URL. A null or empty title
				// leaves just the URL.
				String text = (document.DocTitle != null && document.DocTitle.length() > 0)
						? document.DocTitle + " " : "";
				text += document.DocURL;
				tv.setText(text);
				// Each row gets its own listener holding that document's URL.
				tv.setOnClickListener(new UrlClickListener(document.DocURL));
				linksList.addView(documentView);
			}
		}
	}

	GetPrescriptionInfoTask.IGetPrescriptionInfoCompleteListener getPrescriptionInfoCompleteListener = new GetPrescriptionInfoTask.IGetPrescriptionInfoCompleteListener() {
		@Override
		public void onComplete(GetPrescriptionInfoResults results) {
			prescriptionInfoResults = results;
			updateView();
		}
	};

	/**
	 * Opens its URL with an ACTION_VIEW intent, so the system picks an app that can handle that
	 * URI.
	 */
	class UrlClickListener implements View.OnClickListener {
		String url = null;

		public UrlClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} catch (Exception e) {

			}
		}
	}
}
