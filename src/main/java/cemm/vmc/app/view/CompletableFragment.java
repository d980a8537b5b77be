/*
 * Base fragment for the app's screens. It gives subclasses the Model and ViewManager bound to the
 * host activity. On each start it reports a Google Analytics screen view named by the fragment's
 * title, unless a subclass overrides getAllowTracking to return false. Callers can register a
 * single listener, which subclasses notify through dispatchComplete when they finish.
 */
package cemm.vmc.app.view;

import android.app.Activity;
import android.util.Log;

import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.Model;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class CompletableFragment extends SherlockFragment {

	public Model getModel()
	{
		// getActivity() is null while the fragment is detached, so these accessors belong in calls
		// made between attach and detach.
		return Model.getInstance(getActivity());
	}
	
	public ViewManager getViewManager() {
		return ViewManager.getInstance(getActivity());
	}

	/**
	 * You can override this in a child class to prevent tracking of specific
	 * views.
	 * 
	 * @return true if the view should be tracked by Google Analytics
	 */
	protected Boolean getAllowTracking() {
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Any failure from the tracker is only logged, so analytics problems never stop onStart
		// from completing.
		if(this.getAllowTracking()) {
			try {
				Tracker easyTracker = EasyTracker.getTracker();
				easyTracker.sendView(this.getTitle());
			}
			catch(Exception e)
			{
				Log.e(this.getClass().getCanonicalName(), e.getMessage());
			}
		}
	}
	
	/**
	 * Used as the analytics view name, so it stays empty unless setTitle runs before onStart.
	 */
	private String title = "";
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String value) {
		this.title = value;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	protected ICompleteListener completeListener = null;
	
	public void setCompleteListener(ICompleteListener cl) {
		this.completeListener = cl;
	}
	
	/**
	 * Does nothing when no listener is set, and each setCompleteListener call replaces the
	 * previous listener.
	 */
	protected void dispatchComplete(Object data) {
		if(this.completeListener != null)
			this.completeListener.onComplete(data);
	}
	
	public interface ICompleteListener {
		void onComplete(Object data);
	}
	
}
