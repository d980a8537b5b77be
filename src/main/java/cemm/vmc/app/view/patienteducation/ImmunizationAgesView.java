/*
 * Offers two age groups, birth to 18 and adult, and opens the schedules of the tapped group.
 * updateAdapter, called from onCreateView before the adapter is set, splits the model's schedules
 * into youth and adult lists by their age key. The adapter shows one row per entry in keys,
 * labelled from string resources, and the click handler passes the row's label and the matching
 * list to the view manager.
 */
package cemm.vmc.app.view.patienteducation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.ImmunizationSchedule;
import cemm.vmc.app.model.vo.ImmunizationScheduleKeys;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ImmunizationAgesView extends CompletableFragment
{
	View	v = null;
	ListView list = null;
	LayoutInflater inflater= null;	
	
	/**
	 * Row order comes from this list: position 0 is birth to 18 and position 1 is adult, which the
	 * click handler relies on.
	 */
	private List<String> keys = Arrays.asList(ImmunizationScheduleKeys.BIRTH_TO_18, ImmunizationScheduleKeys.ADULT);
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Any position other than 0 maps to the adult list.
			ArrayList<ImmunizationSchedule> list = position == 0? youthImmunizations : adultImmunizations;
			// The title passed on is the label shown in the tapped row.
			getViewManager().showImmunizationSchedulesAge(((TextView)view.findViewById(R.id.text)).getText().toString(), list);
		}
	};
	
	private int lastPos = 0;
	private ArrayList<ImmunizationSchedule> youthImmunizations = null;
	private ArrayList<ImmunizationSchedule> adultImmunizations = null;
	private HashMap<View, String> views = new HashMap<View, String>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		this.inflater = inflater;	
		v = inflater.inflate(R.layout.immunization_ages_view, container, false);
		list = (ListView)v.findViewById(R.id.list);
		updateAdapter();
		list.setAdapter(new AgesAdapter());
		list.setOnItemClickListener(onItemClickListener);
		return v;
	}
	
	@Override
	public void onPause() 
	{
		if(list!=null)
			lastPos = list.getFirstVisiblePosition();
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		if(this.lastPos != 0)
			list.setSelectionFromTop(this.lastPos, 0);
	}
		
	private void updateAdapter()
	{
		// Fresh lists on each call, so a missing model or an empty schedule list leaves both
		// groups empty rather than null.
		youthImmunizations = new ArrayList<ImmunizationSchedule>();
		adultImmunizations = new ArrayList<ImmunizationSchedule>();
		
		Model model = getModel();
		if(model != null)
		{
			ArrayList<ImmunizationSchedule> iss = model.getImmunizationSchedules();
			if(iss != null && iss.size() > 0)
			{
				for(ImmunizationSchedule is : iss)
				{
					// A schedule whose key matches neither constant lands in neither list.
					if(is.ageKey.equals(ImmunizationScheduleKeys.BIRTH_TO_18))
						youthImmunizations.add(is);
					
					if(is.ageKey.equals(ImmunizationScheduleKeys.ADULT))
						adultImmunizations.add(is);
				}
			}
		}
		
	}
	
	class AgesAdapter extends BaseAdapter
	{
		public AgesAdapter()
		{
		}

		public int getCount() 
		{
			return keys.size();
		}

		public Object getItem(int pos) 
		{
			return pos;
		}

		public long getItemId(int pos) 
		{
			return 0;
		}

		public View getView(int pos, View v, ViewGroup p) 
		{
			String key = keys.get(pos);
			if(v!=null)
			{
				updateView(v, key);				
			}
			else
			{
				v = inflater.inflate(R.layout.immunization_age_item, p, false);
				updateView(v, key);
				views.put(v, key);
			}
			return v;
		}
		
		private void updateView(View v, String key)
		{
			TextView text = (TextView)v.findViewById(R.id.text);
			// Any key other than BIRTH_TO_18 is labelled adult.
			text.setText(key.equals(ImmunizationScheduleKeys.BIRTH_TO_18)?getString(R.string.birthTo18Years):getString(R.string.adult));
		}
	}	
}
