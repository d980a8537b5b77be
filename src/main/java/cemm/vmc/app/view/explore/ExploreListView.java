/*
 * Builds a two-level list from the model's explore data each time the fragment starts: a styled
 * header row for each parent group, followed by one tappable row per child. Tapping a child opens
 * an HTML or video page through the view manager. onCreateView must run first, because updateView
 * and both row builders use the inflater and list container it stores.
 */
package cemm.vmc.app.view.explore;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cemm.vmc.app.R;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.explore.ChildExploreVo;
import cemm.vmc.app.model.vo.explore.ParentExploreVo;
import cemm.vmc.app.view.CompletableFragment;

import java.util.ArrayList;

public class ExploreListView extends CompletableFragment {
	
	private LinearLayout view = null;
	private LinearLayout list = null;
	private LayoutInflater inflater = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so the row builders can inflate items later, outside this callback.
		this.inflater = inflater;
		view = (LinearLayout) inflater.inflate(R.layout.explore_list_view, container, false);
		list = (LinearLayout) view.findViewById(R.id.list);
		return view;
	}
	
	@Override
	public void onStart() {
		// Rebuilding on every start picks up any change in the model's explore data since the
		// fragment was last shown.
		updateView();
		super.onStart();
	}
	
	private void updateView() {
		Model model = getModel();
		// Cleared even when the model or its data is missing, so old rows never linger.
		list.removeAllViews();
		
		if(model != null) {
			ArrayList<ParentExploreVo> data = model.getExploreData();
			if(data != null) {
				int dataSize = data.size();
				for(int i = 0; i < dataSize; i++) {
					ParentExploreVo p = data.get(i);
					// A parent with null or empty children is skipped whole, header included, so
					// no group shows without entries.
					if(p != null && p.children != null && p.children.size() > 0) {
						list.addView(buildParent(p));
						int num = p.children.size();
						for(int j = 0; j < num; j++) {
							ChildExploreVo c = p.children.get(j);
							// j+1 == num is true only for the final child; with three children,
							// j=2 gives 3 == 3.
							list.addView(buildChild(c, j+1 == num)); //is this the last elem
						}
					}
				}
			}
		}
	}
	
	/**
	 * Header row: blue rounded top, white 16sp title, with the arrow and bottom divider hidden; it
	 * gets no click listener.
	 */
	private View buildParent(ParentExploreVo p) {
		View item = inflater.inflate(R.layout.explore_list_item, list, false);
		item.findViewById(R.id.holder).setBackgroundResource(R.drawable.rounded_blue_top);
		TextView tv = (TextView) item.findViewById(R.id.text);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setText(p.title);
		tv.setTextSize(16);
		View arrow = item.findViewById(R.id.arrow);
		arrow.setVisibility(View.GONE);
		View line = item.findViewById(R.id.bottom_line);
		line.setVisibility(View.GONE);
		return item;
	}
	
	/**
	 * The last child of a group gets a rounded bottom, no divider and a 30-pixel bottom margin
	 * that separates it from the next group's header.
	 */
	private View buildChild(ChildExploreVo cev, Boolean isBottom) {
		View item = inflater.inflate(R.layout.explore_list_item, list, false);
		TextView tv = (TextView) item.findViewById(R.id.text);
		tv.setText(cev.title);
		// Sets the normal style for child rows, while header rows keep whatever style the item
		// layout gives.
		tv.setTypeface(null, Typeface.NORMAL);
		item.setOnClickListener(new ChildClickListener(cev));
		
		if(isBottom) {
			item.setBackgroundResource(R.drawable.rounded_bottom);
			item.findViewById(R.id.bottom_line).setVisibility(View.GONE);
			// Inflating with list as root (not attached) gives the item LinearLayout params, so
			// this cast holds.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
			params.setMargins(0, 0, 0, 30);
			item.setLayoutParams(params);
		}
		
		return item;
	}
	
	/**
	 * Holds the child whose title and path are opened when its row is tapped.
	 */
	private class ChildClickListener implements View.OnClickListener {

		private ChildExploreVo cev;
		
		public ChildClickListener(ChildExploreVo cev) {
			this.cev = cev;
		}
		
		@Override
		public void onClick(View v) {
			if(cev != null) {				
				// Any type other than HTML or VIDEO makes the click do nothing.
				if(cev.type.equals(ChildExploreVo.HTML)) {
					getViewManager().showHTMLPage(cev.title, cev.path);
				} else if(cev.type.equals(ChildExploreVo.VIDEO)) {
					getViewManager().showVideoPage(cev.title, cev.path, false);
				}
			}
		}	
	}
}
