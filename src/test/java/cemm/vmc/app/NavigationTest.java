/*
 * Robolectric tests that walk the app's screens: each taps a button or menu item, idles the main
 * looper, then checks the fragment on top and the activity title, and usually presses back to
 * check the title again. Web pages are checked by the last URL their WebView loaded, videos by the
 * URI their VideoView holds, and outside links by the next started activity intent.
 */
package cemm.vmc.app;

import static cemm.vmc.app.TestApp.idle;
import static cemm.vmc.app.TestApp.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.view.VidView;
import cemm.vmc.app.view.WebViewFragment;
import cemm.vmc.app.view.explore.ExploreListView;
import cemm.vmc.app.view.lists.CheckListView;
import cemm.vmc.app.view.lists.CheckListsView;
import cemm.vmc.app.view.mtflocator.MTFLocatorFormView;
import cemm.vmc.app.view.news.NewsView;
import cemm.vmc.app.view.patienteducation.*;
import cemm.vmc.app.view.settings.SettingsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Set by each test before any helper is used.
	 */
	MainActivity a;

	void shows(Class<?> screen, int title) {
		// Idles first so the pending fragment transaction has been applied before top() is read.
		idle();
		assertEquals(screen, top(a).getClass());
		assertEquals(a.getString(title), a.getTitle().toString());
	}

	void back(int title) {
		// Back pops one back-stack entry; the title then shows the screen under it.
		a.onBackPressed();
		idle();
		assertEquals(a.getString(title), a.getTitle().toString());
	}

	ViewGroup holder() {
		// Looked up on the top fragment each time, so it always gives the current screen's
		// buttons.
		return (ViewGroup) top(a).getView().findViewById(R.id.holder);
	}

	void page(String file) {
		// The WebView is the first child of the fragment's root view, and the assets/html prefix
		// is the base that setHTMLFile adds.
		assertEquals("file:///android_asset/html/" + file, shadowOf((WebView) ((ViewGroup) top(a).getView()).getChildAt(0)).getLastLoadedUrl());
	}

	String video() {
		// Returns the URI the top screen's VideoView was given.
		return shadowOf((VideoView) top(a).getView().findViewById(R.id.video)).getVideoURIString();
	}

	@Test
	public void welcomePlaysVideoAndOpensPrivacyPolicy() throws Exception {
		StandInService.start();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the video screen still on top, its privacy link opens the policy page, and back
		// returns to the video screen.
		a.findViewById(R.id.privacy_policy).performClick();
		shows(WebViewFragment.class, R.string.privacyPolicy);
		page("privacy_policy.html");
		back(R.string.welcomeVideo);
		a.findViewById(R.id.play_video).performClick();
		shows(VidView.class, R.string.welcomeVideo);
		// Play shows the video from the path stored in the settings.
		assertEquals(Model.getInstance(a).getSettings().welcomeVideoPath, video());
	}

	@Test
	public void homeButtonsOpenTheirScreensAndBackShowsAppName() throws Exception {
		a = TestApp.start();
		// The null slot marks the third home button, which starts an outside ACTION_VIEW intent
		// instead of pushing a screen; its title entry 0 is never read.
		Class<?>[] screens = {PatientEducationView.class, MTFLocatorFormView.class, null, SettingsView.class};
		int[] titles = {R.string.patientEducation, R.string.mtfLocator, 0, R.string.settings};
		for (int i = 0; i < 4; i++) {
			holder().getChildAt(i).performClick();
			// No screen was pushed for that button, so there is nothing to go back from and the
			// loop moves on.
			if (screens[i] == null) {
				Intent in = shadowOf(a).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, in.getAction());
				assertEquals("http://www.tricare.mil/Welcome/PlanFinder.aspx?m=1", in.getDataString());
				continue;
			}
			shows(screens[i], titles[i]);
			back(R.string.app_name);
		}
	}

	@Test
	public void newsBoxShowsNewestItemAndOpensNewsList() throws Exception {
		a = TestApp.start();
		// Tapped before the feeds answer, the news list opens empty.
		ViewManager.getInstance(a).showRoot(null);
		a.findViewById(R.id.news).performClick();
		shows(NewsView.class, R.string.news);
		assertEquals(0, ((ListView) top(a).getView().findViewById(R.id.list)).getAdapter().getCount());
		back(R.string.app_name);
		TextView box = (TextView) a.findViewById(R.id.news_text);
		// Idles until the news box shows the newest item, i.e. the feeds have answered.
		TestApp.waitFor(() -> box.getText().toString().contains("Heart health month ends with free screenings"));
		a.findViewById(R.id.news).performClick();
		shows(NewsView.class, R.string.news);
		ListView list = (ListView) top(a).getView().findViewById(R.id.list);
		// Now the list holds all eight fetched items.
		assertEquals(8, list.getAdapter().getCount());
		// An item without a date comes last, with an empty date.
		View row = list.getAdapter().getView(7, null, list);
		assertTrue(((TextView) row.findViewById(R.id.text)).getText().toString().startsWith("Visitor parking changes"));
		assertEquals("", ((TextView) row.findViewById(R.id.date)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.text)).getText().toString().startsWith("Sleep and recovery"));
		// Tapping an item opens its link outside the app through an ACTION_VIEW intent.
		list.performItemClick(row, 1, 0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals("http://news3.example/articles/sleep", in.getDataString());
	}

	@Test
	public void patientEducationEntriesOpenTheirScreens() throws Exception {
		a = TestApp.start();
		// Opens patient education, whose holder then holds its six entries in the order listed
		// below.
		holder().getChildAt(0).performClick();
		Class<?>[] screens = {CheckListView.class, ConditionsView.class, ImmunizationAgesView.class,
				MedicalAnimationLibraryView.class, MyPrescriptionsView.class, CemmLibraryView.class};
		int[] titles = {R.string.askProvider, R.string.conditions, R.string.immunizationSchedules,
				R.string.medicalAnimationLibrary, R.string.myPrescriptions, R.string.cemmLibrary};
		for (int i = 0; i < 6; i++) {
			holder().getChildAt(i).performClick();
			shows(screens[i], titles[i]);
			// Each entry returns to the patient education screen, not to home.
			back(R.string.patientEducation);
		}
	}

	@Test
	public void optionsMenuOpensItsScreens() throws Exception {
		a = TestApp.start();
		int[] menus = {R.id.menu_about, R.id.menu_credits, R.id.menu_privacy_policy};
		int[] titles = {R.string.aboutTheCEMM, R.string.credits, R.string.privacyPolicy};
		String[] files = {"about_the_cemm.html", "credits.html", "privacy_policy.html"};
		// The three info menu items each show a local page with its own title.
		for (int i = 0; i < 3; i++) {
			shadowOf(a).clickMenuItem(menus[i]);
			shows(WebViewFragment.class, titles[i]);
			page(files[i]);
		}
		// Share starts a chooser wrapping an ACTION_SEND intent rather than showing a screen.
		shadowOf(a).clickMenuItem(R.id.menu_share);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, in.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) in.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).clickMenuItem(R.id.menu_lists);
		shows(CheckListsView.class, R.string.lists);
		// The next items are tapped one after another without going back in between.
		shadowOf(a).clickMenuItem(R.id.menu_rx_glossary);
		shows(RxGlossaryView.class, R.string.rxGlossary);
		shadowOf(a).clickMenuItem(R.id.menu_explore);
		shows(ExploreListView.class, R.string.explore);
		ViewGroup rows = (ViewGroup) top(a).getView().findViewById(R.id.list);
		// Explore lists seven rows; row 5 opens a page titled with its item's name, and row 2
		// plays a video.
		assertEquals(7, rows.getChildCount());
		rows.getChildAt(5).performClick();
		idle();
		assertEquals("Hepatitis B (HepB)", a.getTitle().toString());
		page("immunizations/child/HepB.html");
		// Back from the page rebuilds the explore list, so its rows are looked up again.
		back(R.string.explore);
		rows = (ViewGroup) top(a).getView().findViewById(R.id.list);
		rows.getChildAt(2).performClick();
		idle();
		assertEquals(VidView.class, top(a).getClass());
		assertEquals("http://media.example/api/media/WelcomeVideos/welcome_video.mp4", video());
	}
}
