/*
 * Welcome screen offering three actions, each routed through the ViewManager: play the welcome
 * video, skip to the root screen, or open the privacy policy. The video path is read from the
 * Model's settings when the play button is tapped, and the page title comes from a string
 * resource.
 */
package cemm.vmc.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cemm.vmc.app.R;

public class WelcomeVideoView extends CompletableFragment {
	/**
	 * An intent that contains data that must be displayed on this view
	 */
	private Intent intent;

	/**
	 * The inflater object that may be used to display different layouts
	 */
	private LayoutInflater inflater = null;

	/**
	 * Create a welcome video view and assign an Intent to it
	 */
	public static WelcomeVideoView instance(Intent intent) {
		WelcomeVideoView wv = new WelcomeVideoView();
		wv.intent = intent;
		return wv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		View v = inflater.inflate(R.layout.welcome_video_view, container,
				false);

		// The layout must define play_video, watch_later and privacy_policy. If any of these ids
		// is missing, findViewById returns null and setOnClickListener throws a
		// NullPointerException.
		View playVideo = v.findViewById(R.id.play_video);

		playVideo.setOnClickListener(onPlayClickListener);

		View watchLater = v.findViewById(R.id.watch_later);
		watchLater.setOnClickListener(this.onWatchLater);

		View privacyPolicy = v.findViewById(R.id.privacy_policy);
		privacyPolicy.setOnClickListener(this.onPrivacyPolicyButtonClick);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private View.OnClickListener onPlayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reading the path at tap time means a changed setting takes effect without recreating
			// this view.
			WelcomeVideoView.this.getViewManager().showVideoPage(getString(R.string.welcomeVideo),
					WelcomeVideoView.this.getModel().getSettings().welcomeVideoPath, true);
		}
	};

	private View.OnClickListener onWatchLater = new View.OnClickListener() {
		public void onClick(View v) {
			// Skipping the video goes straight to the root screen, passing null as its argument.
			WelcomeVideoView.this.getViewManager().showRoot(null);
		}
	};

	private View.OnClickListener onPrivacyPolicyButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			WelcomeVideoView.this.getViewManager().showPrivacyPolicy();
		}
	};
}
