/*
 * Opens the library screen from the home menu through the sixth entry of the patient-education
 * menu. It then checks that each of the library's thirteen link rows starts a view intent for the
 * URL string resource at the same position in urls.
 */
package cemm.vmc.app.view.patienteducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CemmLibraryTest {

	@Test
	public void eachLinkOpensItsPage() throws Exception {
		MainActivity activity = TestApp.start();
		((ViewGroup) activity.findViewById(R.id.holder)).getChildAt(0).performClick();
		TestApp.idle();
		((ViewGroup) TestApp.top(activity).getView().findViewById(R.id.holder)).getChildAt(5).performClick();
		TestApp.idle();
		assertTrue(TestApp.top(activity) instanceof CemmLibraryView);
		assertEquals(activity.getString(R.string.cemmLibrary), activity.getTitle().toString());
		int[] urls = { R.string.libraryLinkUrl, R.string.asthmaLinkUrl, R.string.backLinkUrl, R.string.colonLinkUrl,
				R.string.mensLinkUrl, R.string.orthoLinkUrl, R.string.pregnancyLinkUrl, R.string.eyeLinkUrl,
				R.string.skinCancerLinkUrl, R.string.tbiLinkUrl, R.string.woLinkUrl, R.string.whBreastLinkUrl,
				R.string.whPelvicLinkUrl };
		ViewGroup holder = (ViewGroup) TestApp.top(activity).getView().findViewById(R.id.holder);
		// The row count matches urls, so every row is checked and none is left unchecked.
		assertEquals(13, holder.getChildCount());
		for (int i = 0; i < urls.length; i++) {
			holder.getChildAt(i).performClick();
			// Each click's intent is taken off the queue before the next click, so it is paired
			// with its own row.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(activity.getString(urls[i]), intent.getDataString());
		}
	}
}
