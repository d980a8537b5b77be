/*
 * Sets up the app's single activity: onCreate initializes the Model, then the ViewManager, may
 * push the welcome video over home, and finally starts a ModelUpdater sync. The options menu hands
 * each item to a ViewManager screen, and the glossary screen reports its pick back through
 * rxGlossaryListener. The lifecycle callbacks keep operationsAllowed in step with whether fragment
 * transactions may be committed, and onDestroy tears down the ViewManager before the Model.
 */
package cemm.vmc.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.ModelUpdater;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.view.CompletableFragment;
import cemm.vmc.app.view.WelcomeVideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher activity: builds the Model and the ViewManager, shows home (and the welcome video
 * while the settings ask for it) and starts a content sync.
 */
public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Starts false because no transaction may be committed before the first onPostResume.
	 */
	private Boolean operationsAllowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Model.init runs before any Model.getInstance call in this class.
		Model.init(this);
		ViewManager.initialize(this, getSupportFragmentManager(), getIntent(), "");

		if (Model.getInstance(this).getSettings().showVideoAtStartup) {
			// Pushed as the first back-stack entry, so Watch later (showRoot) pops back to home
			// and Play keeps it under the video.
			String title = getString(R.string.welcomeVideo);
			WelcomeVideoView wvv = WelcomeVideoView.instance(getIntent());
			wvv.setTitle(title);
			wvv.setRetainInstance(true);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setBreadCrumbShortTitle(title);
			transaction.replace(R.id.fragment_container, wvv, "welcome_video_fragment");
			transaction.addToBackStack(null);
			transaction.commit();
			// Runs the queued replace now, so the video fragment is in the container before
			// onCreate returns rather than on a later pass.
			getSupportFragmentManager().executePendingTransactions();
		}

		// The sync starts last, after home and the video are in place.
		new ModelUpdater(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ViewManager viewManager = ViewManager.getInstance(this);
		switch (item.getItemId()) {
		case R.id.menu_lists:
			viewManager.showCheckLists();
			return true;
		case R.id.menu_rx_glossary:
			viewManager.showRxGlossary(rxGlossaryListener);
			return true;
		case R.id.menu_explore:
			viewManager.showExplore();
			return true;
		case R.id.menu_share:
			viewManager.showShare();
			return true;
		case R.id.menu_about:
			viewManager.showAboutTheCEMM();
			return true;
		case R.id.menu_credits:
			viewManager.showCredits();
			return true;
		case R.id.menu_privacy_policy:
			viewManager.showPrivacyPolicy();
			return true;
		}
		// Any id not handled above falls through to the superclass handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the details of the drug picked in the glossary.
	 */
	private CompletableFragment.ICompleteListener rxGlossaryListener = new CompletableFragment.ICompleteListener() {
		public void onComplete(Object data) {
			// Data that is null or of any other type is ignored, so no detail screen opens.
			if (data instanceof DrugName) {
				ViewManager.getInstance(MainActivity.this).showRxGlossaryDetail((DrugName) data);
			}
		}
	};

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Set after super, so it turns true only once resuming has finished.
		operationsAllowed = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super, so nothing that reads the flag while the activity pauses commits a
		// transaction.
		operationsAllowed = false;
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Cleared here too, because a fragment transaction committed after the state is saved
		// throws.
		operationsAllowed = false;
		super.onSaveInstanceState(outState);
	}

	/**
	 * True while the activity is resumed and its state is not saved, so fragment transactions
	 * can still be committed.
	 */
	public Boolean getOperationsAllowed() {
		return operationsAllowed;
	}

	@Override
	protected void onDestroy() {
		// The ViewManager goes first, then the Model, and super.onDestroy runs last.
		ViewManager.getInstance(this).destroy();
		Model.getInstance(this).destroy();
		super.onDestroy();
	}
}
