/*
 * Lists the immunization schedules of one age group by title and opens the tapped schedule through
 * the view manager. setImmunizationSchedules hands in the list, which the adapter reads on each
 * getCount and getView call. The first visible row is saved in onPause and scrolled back to in
 * onResume.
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
import cemm.vmc.app.model.vo.ImmunizationSchedule;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImmunizationAgeView extends CompletableFragment
{
	View	v = null;
	ListView list = null;
	LayoutInflater inflater= null;	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The tapped position indexes iss directly, matching the adapter's row order.
			ImmunizationSchedule is =  iss.get(position);
			if(is!=null)
				getViewManager().showImmunizationSchedule(is);
		}
	};
	
	private int lastPos = 0;
	private List<ImmunizationSchedule> iss = new ArrayList<ImmunizationSchedule>();
	private HashMap<View, ImmunizationSchedule> views = new HashMap<View, ImmunizationSchedule>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		this.inflater = inflater;	
		v = inflater.inflate(R.layout.immunization_age_view, container, false);
		list = (ListView)v.findViewById(R.id.list);
		list.setAdapter(new SchedulesAdapter());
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
		// A saved position of zero is the top, where the list starts anyway, so only other
		// positions are restored.
		if(this.lastPos != 0)
			list.setSelectionFromTop(this.lastPos, 0);
	}
		
	public void setImmunizationSchedules(List<ImmunizationSchedule> iss)
	{
		// Stored by reference; later changes to the caller's list show up the next time the
		// adapter is queried.
		this.iss = iss;
	}
	
	class SchedulesAdapter extends BaseAdapter
	{
		public SchedulesAdapter()
		{
		}

		public int getCount() 
		{
			return iss.size();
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
			ImmunizationSchedule f = iss.get(pos);
			// A recycled row is refilled in place; only newly inflated rows are recorded in views.
			if(v!=null)
			{
				updateView(v, f);				
			}
			else
			{
				v = inflater.inflate(R.layout.immunization_item, p, false);
				updateView(v, f);
				views.put(v, f);
			}
			return v;
		}
		
		private void updateView(View v, ImmunizationSchedule is)
		{
			// A null entry leaves the row with whatever text it last held.
			if(is != null)
			{
				TextView text = (TextView)v.findViewById(R.id.text);
				text.setText(is.title);
			}
		}
	}	
}
