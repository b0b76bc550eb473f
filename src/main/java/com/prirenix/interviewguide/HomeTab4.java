/*
 * Fragment tab that lists the host HomeActivity's solvedList articles in the title-and-image row
 * of GenericList2ViewAdapter and passes a tapped article to showFormulaDetails. onViewCreated
 * checks the list once. populatelistViewItems then reads solvedList again from the activity,
 * builds a new adapter for the solvedList view and installs the click handler. Any tap opens
 * details, because no lock check is made here.
 */
package com.prirenix.interviewguide;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirenix.interviewguide.Models.Article;

import java.util.ArrayList;

public class HomeTab4 extends ListFragment {
	private GenericList2ViewAdapter adapter;
	private ArrayList<Article> listItemCollection;
	private ListView genericListView;
	
	/**
	 * Tap feedback animation that fades from full to 80% opacity.
	 */
	private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		HomeActivity hActivity = (HomeActivity)getActivity();
		
		
		listItemCollection = hActivity.solvedList;
		
		if (listItemCollection != null)
			populatelistViewItems(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_tab4, container, false);

	}

	public void populatelistViewItems(Boolean refresh) {
		
		HomeActivity hActivity = (HomeActivity)getActivity();
		// The list is read again here, so a call made after the activity replaces solvedList binds
		// the new list.
		listItemCollection = hActivity.solvedList;
		
		genericListView = getView().findViewById(R.id.solvedList);
		
		if (genericListView != null && listItemCollection != null)
		{
			adapter = new GenericList2ViewAdapter(getActivity(),
					listItemCollection, 1);
			if (refresh)
				adapter.notifyDataSetChanged();
			
			genericListView.setAdapter(adapter);

			genericListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> adapter,
								View v, int position,
								long id) {
							
							v.startAnimation(buttonClick);
							
								HomeActivity hActivity = (HomeActivity)getActivity();
								Article selectedTest = listItemCollection.get(position);
								// Sends the article's topicId, detail and topic to the activity's
								// showFormulaDetails.
								hActivity.showFormulaDetails(selectedTest.topicId,selectedTest.detail,selectedTest.topic);
							
							
						}
					});
		}
	}
}
