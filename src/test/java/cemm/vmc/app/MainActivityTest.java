package cemm.vmc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import cemm.vmc.app.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTermsAndHome() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		assertFalse(Model.getInstance(activity).getSettings().hasAcceptedTerms);
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Model.getInstance(activity).getSettings().hasAcceptedTerms);

		// The welcome video is on top of home; Watch later returns to home.
		assertEquals(activity.getString(R.string.welcomeVideo), activity.getTitle().toString());
		activity.findViewById(R.id.watch_later).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.holder);
		assertEquals(4, holder.getChildCount());
	}
}
