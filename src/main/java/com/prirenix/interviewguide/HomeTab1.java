/*
 * Fragment tab that lists the host HomeActivity's tests using the detailed row layout (template 0)
 * of GenericListViewAdapter. Once the view exists, populatelistViewItems reads the activity's
 * testList, attaches a new adapter to the list view and installs a click handler. That handler
 * calls startQuiz for an unlocked test and shows a toast for a locked one. The fragment must be
 * hosted by HomeActivity, because every access casts getActivity() to it.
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
import android.widget.Toast;

import com.prirenix.interviewguide.Models.Test;

import java.util.ArrayList;

public class HomeTab1 extends ListFragment {
	private GenericListViewAdapter adapter;
	private ArrayList<Test> listItemCollection;
	private ListView genericListView;
	
	/**
	 * Click feedback that fades the tapped row from full to 80% opacity.
	 */
	private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
			
		
		// onViewCreated runs after onCreateView, so getView() inside populatelistViewItems already
		// returns the inflated layout.
		listItemCollection = ((HomeActivity)getActivity()).testList;
		
		if (listItemCollection != null)
		populatelistViewItems(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_tab1, container, false);

	}
	
	public void populatelistViewItems(Boolean refresh) {
		// The list is read again on each call, so a later call picks up a list the activity has
		// replaced.
		listItemCollection = ((HomeActivity)getActivity()).testList;
		genericListView = getView().findViewById(R.id.genericListView);
		
		if (genericListView != null && listItemCollection != null)
		{
			adapter = new GenericListViewAdapter(getActivity(),
					listItemCollection, 0);
			// Called on the new adapter before it is attached to the list view.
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
							
							Test selectedTest = listItemCollection.get(position);
							
							
							// Only an isLocked value of exactly 1 blocks the quiz; any other value
							// starts it with the test's id.
							if (!(listItemCollection.get(position).getIsLocked() == 1))
							{
								hActivity.startQuiz(1, selectedTest.getTestId());
							}
							else
							{
								Toast.makeText(getActivity(), "This Track will be UnLocked when you pass the Previous Track!", Toast.LENGTH_SHORT).show();
							}
							
							
							
						}
					});
		}
	}
}
