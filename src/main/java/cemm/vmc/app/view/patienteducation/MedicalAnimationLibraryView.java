/*
 * Reuses its parent's searchable list screen to list medical animations and play the chosen one as
 * a video. It overrides buildAdapter and getOnListClick, which the parent's onCreateView calls, so
 * the search field and clear button work unchanged.
 */
package cemm.vmc.app.view.patienteducation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cemm.vmc.app.R;
import cemm.vmc.app.model.vo.MedicalAnimation;
import cemm.vmc.app.model.vo.WebResource;

import java.util.ArrayList;

public class MedicalAnimationLibraryView extends ConditionsView
{
	/**
	 * A separate cache from the parent's private field; the parent's listener is never built for
	 * this class.
	 */
	private AdapterView.OnItemClickListener _onListClick = null;
		
	protected ArrayAdapter<?> buildAdapter()
	{
		ArrayList<MedicalAnimation> medicalAnimations = getModel().getMedicalAnimations();
		int size = medicalAnimations.size();
		values = new WebResource[size];
		for(int i=0; i<size; i++)
		{
			// The full address is the model's service host followed by the animation's video path.
			String videoPath = getModel().getServiceHost() + medicalAnimations.get(i).getVideoPath();
			values[i]= new WebResource(medicalAnimations.get(i).name, videoPath);
		}
		return new  ArrayAdapter<Object>(getActivity(), R.layout.simple_list_view_item, values);
	}
	
	protected AdapterView.OnItemClickListener getOnListClick() 
	{
		if(_onListClick == null)
		{
			_onListClick = new AdapterView.OnItemClickListener()
			{
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
		        {
		        	WebResource wr = (WebResource) parent.getItemAtPosition(position);
		        	getViewManager().showVideoPage(wr.title, wr.webResourcePath, false);
		        }
		    };	
		}
	    return _onListClick;
	}
}
