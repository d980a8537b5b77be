/*
 * Tests the facility locator's form, results and detail screens, and the search task behind them,
 * against the four facilities served by StandInService. Before each test the app starts and the
 * locator opens from home. The test then waits until the place spinner has an adapter, which shows
 * that the place and specialty lists have arrived. Screen tests fill in the form and read the
 * result rows through search, while rule tests call SearchLocationsTask directly through find.
 * Static caches in the form and the task are cleared by reflection to replay a first load. Broken
 * service replies are always switched off in finally, so later tests get a working service.
 */
package cemm.vmc.app.view.mtflocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.TestApp;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.vo.mtf.Facility;
import cemm.vmc.app.service.mtflocator.SearchLocationsTask;
import cemm.vmc.app.service.mtflocator.SearchParameters;
import cemm.vmc.app.service.mtflocator.SearchResults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class MTFLocatorTest {
	/**
	 * The four facilities in name order, which is what every search without a resolved location
	 * returns.
	 */
	private static final List<String> BY_NAME = Arrays.asList("Capitol Yard Dermatology Clinic",
			"Harbor View Medical Center", "North Point Family Clinic", "Riverside Health Clinic");
	private MainActivity activity;
	private MTFLocatorFormView form;

	/** Opens the locator from home and waits for its places and specialties. */
	@Before
	public void openForm() throws Exception {
		activity = TestApp.start();
		((ViewGroup) activity.findViewById(R.id.holder)).getChildAt(1).performClick();
		TestApp.idle();
		form = (MTFLocatorFormView) TestApp.top(activity);
		TestApp.waitFor(() -> ((Spinner) v(R.id.choose_place)).getAdapter() != null);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T v(int id) {
		return (T) TestApp.top(activity).getView().findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps Search; returns the rows as "title miles" (or the message) and leaves the results shown. */
	private List<String> search() throws Exception {
		// The search runs in the background, so this polls until the results screen is on top.
		v(R.id.search).performClick();
		TestApp.waitFor(() -> TestApp.top(activity) instanceof MTFLocatorResultsView);
		assertEquals(activity.getString(R.string.mtfLocatorResults), activity.getTitle().toString());
		ListView list = v(R.id.list);
		List<String> rows = new ArrayList<>();
		// When the message is visible it becomes the first entry, so a search with no hits returns
		// only that text.
		if (v(R.id.message).getVisibility() == View.VISIBLE)
			rows.add(text(TestApp.top(activity).getView(), R.id.message));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter rather than the laid-out children, so every result
			// is read even if it is off screen.
			View row = list.getAdapter().getView(i, null, list);
			View miles = row.findViewById(R.id.miles);
			// The distance is appended only when its view is visible, so a facility without a
			// distance shows just its name.
			rows.add(text(row, R.id.title) + (miles.getVisibility() == View.VISIBLE ? " " + text(row, R.id.miles) : ""));
		}
		return rows;
	}

	private void back() {
		// Popping back returns to the form, which keeps its entries.
		activity.getSupportFragmentManager().popBackStackImmediate();
		TestApp.idle();
	}

	@Test
	public void formSearchesByZipPlaceKeywordAndSpecialties() throws Exception {
		assertEquals(activity.getString(R.string.mtfLocator), activity.getTitle().toString());
		// Index 1 of the place spinner holds the first place name.
		assertEquals("San Diego Area", ((Spinner) v(R.id.choose_place)).getAdapter().getItem(1));
		((EditText) v(R.id.zipcode)).setText("22314");
		// From zipcode 22314, facilities are sorted nearest first. The one without coordinates
		// comes last, with no distance.
		assertEquals(Arrays.asList("Riverside Health Clinic 0.43 mi", "Capitol Yard Dermatology Clinic 5.6 mi",
				"Harbor View Medical Center 2269.99 mi", "North Point Family Clinic"), search());
		back();
		// Switches to searching by place, using the first place, the keyword "clinic" and one
		// specialty.
		v(R.id.radio_place).performClick();
		((Spinner) v(R.id.choose_place)).setSelection(1);
		((EditText) v(R.id.keyword)).setText("clinic");
		v(R.id.choose_specialties).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView specialties = (ListView) shadowOf(dialog).getView();
		assertEquals(3, specialties.getAdapter().getCount());
		// The first of three specialties is selected and the choice confirmed.
		specialties.performItemClick(null, 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only Riverside passes, and its distance is now measured from the chosen place rather
		// than the zipcode.
		assertEquals(Arrays.asList("Riverside Health Clinic 2269.13 mi"), search());
		back();
		// Reset shows a toast and restores the zipcode radio button, empty fields and the first
		// spinner entry.
		v(R.id.reset).performClick();
		assertEquals(activity.getString(R.string.searchParametersHaveBeenReset), ShadowToast.getTextOfLatestToast());
		assertTrue(((RadioButton) v(R.id.radio_zipcode)).isChecked());
		assertEquals("", ((EditText) v(R.id.keyword)).getText().toString());
		assertEquals("", ((EditText) v(R.id.zipcode)).getText().toString());
		assertEquals(0, ((Spinner) v(R.id.choose_place)).getSelectedItemPosition());
		assertEquals(BY_NAME, search());
		back();
		((EditText) v(R.id.keyword)).setText("zzz");
		// A keyword that matches nothing leaves only the zero-results message.
		assertEquals(Arrays.asList(activity.getString(R.string.zeroResults)), search());
	}

	@Test
	public void resultDetailShowsFacilityAndOpensItsLinks() throws Exception {
		((EditText) v(R.id.zipcode)).setText("22314");
		search();
		((ListView) v(R.id.list)).performItemClick(null, 0, 0);
		TestApp.idle();
		assertTrue(TestApp.top(activity) instanceof MTFLocatorResultDetailView);
		assertEquals(activity.getString(R.string.mtfLocatorResultDetails), activity.getTitle().toString());
		View view = TestApp.top(activity).getView();
		assertEquals("Riverside Health Clinic", text(view, R.id.title));
		// Address lines are joined with CRLF.
		assertEquals("100 River Road\r\nBuilding 2\r\nAlexandria, VA, USA", text(view, R.id.address));
		assertEquals("Mon-Fri 7:30 am - 4:30 pm", text(view, R.id.hours));
		ViewGroup more = v(R.id.moreinfo);
		// The extra information is laid out in pairs of heading and text, nine pairs in all.
		assertEquals(18, more.getChildCount());
		assertEquals(activity.getString(R.string.ifPatientsNeedMedicalAdvice), text(more.getChildAt(0), R.id.text));
		assertEquals("Call the nurse advice line at 555-0102.", text(more.getChildAt(1), R.id.text));
		assertEquals(activity.getString(R.string.pharmacyInfo), text(more.getChildAt(16), R.id.text));
		assertEquals("Drive-through refills.", text(more.getChildAt(17), R.id.text));
		// Each action button starts an activity. The expected action and data, in button order,
		// are a map query built from coordinates and name, the website, a dial of the phone
		// number, and show-or-create-contact for the same number.
		String[][] links = { { Intent.ACTION_VIEW, "geo:0,0?q=38.8103,-77.0505 (Riverside Health Clinic)" },
				{ Intent.ACTION_VIEW, "http://riverside-clinic.example/" }, { Intent.ACTION_DIAL, "tel:555-0101" },
				{ ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, "tel:555-0101" } };
		int[] ids = { R.id.get_directions, R.id.visitwebsite, R.id.phone, R.id.add_to_contacts };
		for (int i = 0; i < ids.length; i++) {
			v(ids[i]).performClick();
			// getNextStartedActivity hands back started intents one at a time, so each click's
			// intent is read before the next click.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(links[i][0], intent.getAction());
			assertEquals(links[i][1], intent.getDataString());
		}
		// North Point has no coordinates: its detail shows, without directions.
		back();
		((ListView) v(R.id.list)).performItemClick(null, 3, 3);
		TestApp.idle();
		assertEquals("North Point Family Clinic", text(TestApp.top(activity).getView(), R.id.title));
		assertEquals(View.GONE, v(R.id.get_directions).getVisibility());

		// A facility with only a name and zero coordinates: directions stay hidden even though
		// latitude and longitude are set.
		Facility bare = new Facility();
		bare.Name = "Bare";
		bare.Latitude = 0.0;
		bare.Longitude = 0.0;
		ViewManager.getInstance(activity).showMTFResultDetail(bare);
		TestApp.idle();
		assertEquals("Bare", text(TestApp.top(activity).getView(), R.id.title));
		// With no details, there are no extra-info rows, the hours are empty, and the website link
		// and phone holder are hidden.
		assertEquals(0, ((ViewGroup) v(R.id.moreinfo)).getChildCount());
		assertEquals("", text(TestApp.top(activity).getView(), R.id.hours));
		for (int id : new int[] { R.id.get_directions, R.id.visitwebsite, R.id.phoneholder })
			assertEquals(View.GONE, v(id).getVisibility());
	}

	/** Runs the search task itself; returns "name" or "name miles" (rounded) per facility. */
	private List<String> find(String zip, String keywords, String... specialtyIds) throws Exception {
		SearchParameters params = new SearchParameters();
		params.zipcode = zip;
		params.keywords = keywords;
		// The specialty ids are copied into a mutable list.
		params.specialtyIds = new ArrayList<>(Arrays.asList(specialtyIds));
		SearchResults[] results = new SearchResults[1];
		new SearchLocationsTask(activity, params, r -> results[0] = r).execute();
		TestApp.waitFor(() -> results[0] != null);
		// A negative distance marks a facility with no distance; any other distance is rounded to
		// whole miles.
		return results[0].facilities.stream().map(f -> f.Name
				+ (f.MilesFromSearchLocations < 0 ? "" : " " + Math.round(f.MilesFromSearchLocations)))
				.collect(Collectors.toList());
	}

	@Test
	public void searchRules() throws Exception {
		// Keywords match name, installation, city or state name (last below), ignoring case.
		assertEquals(Arrays.asList("Harbor View Medical Center"), find("", "HarborSide"));
		assertEquals(Arrays.asList("North Point Family Clinic"), find("", "baltimore"));
		// Every required specialty must be offered; a facility listing none is kept.
		assertEquals(Arrays.asList("Harbor View Medical Center"), find("", "", "SPEC-CARD", "SPEC-DERM"));
		// The search returns the cached facilities themselves: take away one's position and specialties.
		SearchParameters params = new SearchParameters();
		Facility[] riverside = new Facility[1];
		// A search with no location and no filter returns name order, so index 3 is Riverside.
		new SearchLocationsTask(activity, params, r -> riverside[0] = r.facilities.get(3)).execute();
		TestApp.waitFor(() -> riverside[0] != null);
		Double latitude = riverside[0].Latitude;
		var specialties = riverside[0].Specialties;
		// Changing the returned object changes later searches, which shows the task hands out its
		// cached instances. The finally block puts the values back so other tests see the original
		// data.
		riverside[0].Latitude = null;
		riverside[0].Specialties = new ArrayList<>();
		try {
			// With no latitude, Riverside gets no distance and sorts after Harbor View. With an
			// empty specialty list, it passes the filter for both required specialties.
			assertEquals(Arrays.asList("Harbor View Medical Center 2270", "Riverside Health Clinic"),
					find("22314", "", "SPEC-CARD", "SPEC-DERM"));
		} finally {
			riverside[0].Latitude = latitude;
			riverside[0].Specialties = specialties;
		}
		assertEquals(Arrays.asList("Capitol Yard Dermatology Clinic"), find("", "of columbia"));
	}

	/** As in a fresh process: nothing is loaded yet. */
	private static void forget(Class<?> clazz, String... fields) throws Exception {
		for (String name : fields) {
			Field field = clazz.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private int places() {
		return ((Spinner) v(R.id.choose_place)).getAdapter().getCount();
	}

	@Test
	public void formLoadsAgainAfterAFailedLoadAndSurvivesRotation() throws Exception {
		// Clearing both caches makes the next form load its places and specialties again.
		forget(MTFLocatorFormView.class, "savedSpecialties", "savedPlaces");
		back();
		// With broken replies, the load still installs an adapter, but an empty one.
		StandInService.answerBroken(true);
		try {
			ViewManager.getInstance(activity).showMTFLocator();
			TestApp.waitFor(() -> ((Spinner) v(R.id.choose_place)).getAdapter() != null);
			assertEquals(0, places());
		} finally {
			StandInService.answerBroken(false);
		}
		back();
		// Rotated while the lists load: the old form is gone when they arrive.
		ViewManager.getInstance(activity).showMTFLocator();
		TestApp.controller.recreate();
		// recreate destroys the old activity, so the reference must be refreshed from the
		// controller before the form is shown on the new one.
		activity = TestApp.controller.get();
		ViewManager.getInstance(activity).showMTFLocator();
		TestApp.waitFor(() -> ((Spinner) v(R.id.choose_place)).getAdapter() != null && places() == 2);
		// Rotated while searching: the results reach the old form, which keeps them.
		MTFLocatorFormView old = (MTFLocatorFormView) TestApp.top(activity);
		v(R.id.search).performClick();
		TestApp.controller.recreate();
		// The old form's progress dialog is dismissed once the results arrive, even though that
		// form's activity was recreated.
		TestApp.waitFor(() -> !old.pd.isShowing());
	}

	@Test
	public void searchWithoutLocationKeepsNameOrder() throws Exception {
		// A four-digit zipcode and an unknown zipcode resolve no location, so no distances are
		// given and name order is kept.
		assertEquals(BY_NAME, find("2231", ""));
		assertEquals(BY_NAME, find("99999", ""));
		// A zipcode with a space is sent encoded; the geocoder finds no such zipcode.
		assertEquals(BY_NAME, find("22314 ", ""));
		StandInService.answerBroken(true);
		try {
			// A failing geocode also falls back to name order. The facilities themselves are
			// already cached.
			assertEquals(BY_NAME, find("21201", ""));
			// A failed first load of the facilities is tried again by the next search.
			forget(SearchLocationsTask.class, "allFacilities");
			// With the facility cache cleared and the service failing, the search returns nothing.
			// The next search with a working service loads all four again.
			assertEquals(Arrays.asList(), find("", ""));
		} finally {
			StandInService.answerBroken(false);
		}
		assertEquals(BY_NAME, find("", ""));
	}
}
