/*
 * Plays a video from a path string in a VideoView with standard media controls. It forces
 * landscape while resumed and hands orientation back to the sensor on pause. The path can be set
 * before or after the view is inflated, and whichever of the two happens second starts playback.
 * Playback errors are shown as toasts picked by the error's extra code and reported as handled.
 */
package cemm.vmc.app.view;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cemm.vmc.app.R;

public class VidView  extends CompletableFragment {
	private VideoView video;
	private MediaController ctlr; 
	private View view = null;
	private String path = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.vid_view, container, false);

		this.video = (VideoView) view.findViewById(R.id.video);
		
		if(this.path != null)
			playVideo();
		
		return this.view;
	}

	@Override
	public void onResume() {
		// The orientation request applies to the whole host activity, which is why onPause undoes
		// it.
		getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
	    
		super.onResume();
	}

	
	public void setPath(String path) {
		this.path = path;
		// Before the view exists, playback starts in onCreateView
		if(this.video != null)
			playVideo();
	}
	
	private void playVideo() {
		// Uri.parse does not validate its input, so a bad path shows up later through
		// errorListener rather than here.
		Uri uri = Uri.parse(path);
		
		if(uri != null) {
			video.setVideoURI(uri);		
			this.ctlr = new MediaController(getActivity());
			this.ctlr.setMediaPlayer(this.video);
			this.video.setMediaController(this.ctlr);
			this.video.requestFocus();
			this.video.start();
			this.video.setOnErrorListener(this.errorListener);
		}
	}
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The switch tests extra, not what. Only detail codes matching these constants get
			// specific messages, and every other code gets the generic one.
			switch(extra) {
			case MediaPlayer.MEDIA_ERROR_MALFORMED :
				Toast.makeText(getActivity(), R.string.videoErrorMalformed, Toast.LENGTH_LONG).show();
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED :
				Toast.makeText(getActivity(), R.string.videoErrorUnsupported, Toast.LENGTH_LONG).show();
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT :
				Toast.makeText(getActivity(), R.string.videoErrorTimeout, Toast.LENGTH_LONG).show();
				break;
			case MediaPlayer.MEDIA_ERROR_IO :
				Toast.makeText(getActivity(), R.string.videoErrorCouldNotFind, Toast.LENGTH_LONG).show();
				break;
			default :
				Toast.makeText(getActivity(), R.string.videoErrorGeneric, Toast.LENGTH_LONG).show();
			}
						
		    // Returning true marks the error as handled, so VideoView shows no dialog of its own
		    // and no completion callback follows.
		    return true;
		}
		
	};

	public void onPause()
	{
	   // Releasing the landscape lock lets the screens shown next follow the device orientation
	   // again.
	   getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	   super.onPause();
	}
}
