/*
 * Tests the patient-education screens opened from that screen's menu. Lists of conditions and
 * animations come from StandInService into the Model, are filtered by a search box and open into
 * web or video views. Other tests cover the immunization age groups with their schedules and key,
 * and how a condition assembles its HTML. open returns to the education menu and taps the numbered
 * entry; rows reads each adapter item as a TextView. search types a filter and polls until exactly
 * one item remains, so it suits only keywords that match one item.
 */
package cemm.vmc.app.view.patienteducation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.TestApp;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.Condition;
import cemm.vmc.app.model.vo.ImmunizationSchedule;
import cemm.vmc.app.view.VidView;
import cemm.vmc.app.view.WebViewFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientEducationTest {
	MainActivity a;
	Model m;

	@Before
	public void setUp() throws Exception {
		a = TestApp.start();
		m = Model.getInstance(a);
	}

	<T extends View> T v(int id) { return TestApp.top(a).getView().findViewById(id); }
	String title() { return a.getTitle().toString(); }
	void open(int button) {
		ViewManager.getInstance(a).showPatientEducation();
		((ViewGroup) v(R.id.holder)).getChildAt(button).performClick();
		TestApp.idle();
	}
	List<String> rows(ListView l) {
		List<String> r = new ArrayList<>();
		// Item views are built from the adapter, and each one must itself be a TextView.
		for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(((TextView) l.getAdapter().getView(i, null, l)).getText().toString());
		return r;
	}
	/**
	 * The freshly built item view is passed as the clicked view, then the looper is idled so the
	 * opened screen is on top.
	 */
	void tap(ListView l, int i) { l.performItemClick(l.getAdapter().getView(i, null, l), i, 0); TestApp.idle(); }
	ListView search(String s) throws Exception {
		ListView l = v(R.id.list_view);
		((EditText) v(R.id.search_text)).setText(s);
		TestApp.waitFor(() -> l.getAdapter().getCount() == 1);
		return l;
	}
	/**
	 * Reads the HTML most recently loaded into the web view through loadDataWithBaseURL.
	 */
	String html(WebView w) { return shadowOf(w).getLastLoadDataWithBaseURL().data; }

	@Test
	public void conditionsListFilterOpen() throws Exception {
		// Waits for the three conditions to load so the list is not opened empty.
		TestApp.waitFor(() -> m.getConditions().size() == 3);
		open(1);
		assertTrue(TestApp.top(a) instanceof ConditionsView);
		assertEquals(a.getString(R.string.conditions), title());
		assertEquals(Arrays.asList("Asthma", "Migraine", "Seasonal Allergies"), rows(v(R.id.list_view)));
		ListView l = search("mig");
		assertEquals(Arrays.asList("Migraine"), rows(l));
		tap(l, 0);
		assertTrue(TestApp.top(a) instanceof WebViewFragment);
		assertEquals("Migraine", title());
		// The condition's HTML is loaded into the web view that is the first child of the
		// fragment's root.
		assertTrue(html((WebView) ((ViewGroup) TestApp.top(a).getView()).getChildAt(0)).contains("<p>A migraine is a headache"));
	}

	@Test
	public void conditionWebContentLeavesOutEmptySections() {
		Condition c = new Condition();
		// A paragraph holding only a non-breaking space, and a null section, both produce no
		// output. Only Symptoms and Treatment are formatted, in that order, each through the
		// template with its heading and body.
		c.overview = "<p>&nbsp;</p>";
		c.symptoms = "<b>Cough</b>";
		c.types = null;
		c.treatment = "Rest";
		String t = c.getSectionTemplate();
		assertEquals(MessageFormat.format(t, "Symptoms", "<b>Cough</b>") + MessageFormat.format(t, "Treatment", "Rest"), c.getWebContent());
	}

	@Test
	public void immunizationAgesSchedulesAndKey() throws Exception {
		String[] label = {a.getString(R.string.birthTo18Years), a.getString(R.string.adult)};
		String[] legend = {"Range of recommended ages for all children", "Recommended for all adults who meet the age requirement"};
		// p selects the age group, 0 for children and 1 for adults; each pass reopens the screen
		// from the education menu.
		for (int p = 0; p < 2; p++) {
			open(2);
			assertTrue(TestApp.top(a) instanceof ImmunizationAgesView);
			ListView ages = v(R.id.list);
			assertEquals(Arrays.asList(label), rows(ages));
			tap(ages, p);
			assertEquals(label[p], title());
			ListView l = v(R.id.list);
			List<String> titles = rows(l), sorted = new ArrayList<>(titles);
			Collections.sort(sorted);
			assertEquals(p == 0 ? 14 : 12, titles.size());
			// Schedule titles are listed alphabetically: 14 for children and 12 for adults.
			assertEquals(sorted, titles);

			tap(l, 0);
			assertEquals(titles.get(0), title());
			ImmunizationSchedule is = null;
			// Finds the model entry behind the first title to learn its image and text asset
			// paths.
			for (ImmunizationSchedule s : m.getImmunizationSchedules()) if (s.title.equals(titles.get(0))) is = s;
			assertTrue(html(v(R.id.imagewebview)).contains("url(" + is.imagePath + ")"));
			// The \A delimiter makes Scanner return the whole asset as one token, read as
			// ISO-8859-1, and the web view's HTML must contain it unchanged.
			String text = new Scanner(a.getAssets().open("html/" + is.textPath), "ISO-8859-1").useDelimiter("\\A").next();
			assertTrue(html(v(R.id.webview)).contains(text));
			v(R.id.key).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			// The key dialog's second child holds the legend for the chosen age group.
			assertEquals(legend[p], ((TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void animationsListFilterPlay() throws Exception {
		// Waits for the two animations to load before the list is opened.
		TestApp.waitFor(() -> m.getMedicalAnimations().size() == 2);
		open(3);
		assertTrue(TestApp.top(a) instanceof MedicalAnimationLibraryView);
		assertEquals(a.getString(R.string.medicalAnimationLibrary), title());
		assertEquals(Arrays.asList("How the Heart Works", "Knee Arthroscopy"), rows(v(R.id.list_view)));
		tap(search("knee"), 0);
		assertTrue(TestApp.top(a) instanceof VidView);
		assertEquals("Knee Arthroscopy", title());
		// The video view plays the animation's URI as given by the service.
		assertEquals("http://service.example/media/animations/knee-arthroscopy.mp4", shadowOf((VideoView) v(R.id.video)).getVideoURIString());
	}
}
