/*
 * Fragment tab that lists the host HomeActivity's tests in the compact title-and-image row
 * (template 1) and passes a tapped test to showFormulaDetails. Each time populatelistViewItems
 * runs, it reads testList from the activity, builds a fresh adapter for the formulaList view and
 * installs the click handler. It needs the fragment's view to exist, which is why onViewCreated is
 * the first caller. Tests whose isLocked value is 1 show a toast instead.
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

public class HomeTab2 extends ListFragment {
	private GenericListViewAdapter adapter;
	private ArrayList<Test> listItemCollection;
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
	
		
		listItemCollection = ((HomeActivity)getActivity()).testList;
		
		if (listItemCollection != null)
		populatelistViewItems(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_tab2, container, false);

	}

	public void populatelistViewItems(Boolean refresh) {
		listItemCollection = ((HomeActivity)getActivity()).testList;
		// getView() is null before onCreateView returns, so this method must run only after the
		// view has been created.
		genericListView = getView().findViewById(R.id.formulaList);
		
		if (genericListView != null && listItemCollection != null)
		{
			// Template 1 selects the title-and-image layout in GenericListViewAdapter.
			adapter = new GenericListViewAdapter(getActivity(),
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
							
							Test selectedTest = listItemCollection.get(position);
							
							
							if (!(listItemCollection.get(position).getIsLocked() == 1))
							{							
								// Passes the test id, its formula details text and its topic title
								// to the activity.
								hActivity.showFormulaDetails(selectedTest.getTestId(),selectedTest.getFormulaDetails(),selectedTest.getTestTopic());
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
