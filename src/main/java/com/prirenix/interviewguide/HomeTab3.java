/*
 * Fragment tab that lists the Article entries for the host HomeActivity's current topic and passes
 * a tapped article to showFormulaDetails. onViewCreated selects one of the activity's topic lists
 * from currentTopic, and populatelistViewItems binds that stored list through the title-and-image
 * layout of GenericList2ViewAdapter. Unlike the other tabs, populatelistViewItems here does not
 * read the activity again, so it shows whichever list onViewCreated last chose.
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

public class HomeTab3 extends ListFragment {
	private GenericList2ViewAdapter adapter;
	private ArrayList<Article> listItemCollection;
	private ListView genericListView;
	
	private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		HomeActivity hActivity = (HomeActivity)getActivity();
		
		// pick the article list for the currently selected topic
		switch (hActivity.currentTopic)
		{
		case 2	: listItemCollection = hActivity.topic7List;
				break;
		case 3  : listItemCollection = hActivity.topic8List;
				break;
		case 4	: listItemCollection = hActivity.topic1List;
				break;
		case 5	: listItemCollection = hActivity.topic2List;
				break;
		case 6	: listItemCollection = hActivity.topic3List;
				break;
		case 7	: listItemCollection = hActivity.topic4List;
				break;
		case 8	: listItemCollection = hActivity.topic5List;
				break;
		case 9	: listItemCollection = hActivity.topic6List;
				break;
		}
		
		
		if (listItemCollection != null)
			populatelistViewItems(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_tab3, container, false);

	}

	public void populatelistViewItems(Boolean refresh) {
		genericListView = getView().findViewById(R.id.tipsList);
		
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
							
							// Every row opens its details, with no lock check for articles.
							v.startAnimation(buttonClick);
							
							
								HomeActivity hActivity = (HomeActivity)getActivity();
								Article selectedTest = listItemCollection.get(position);
								// Sends the article's topicId, its detail text and its topic title
								// to the same showFormulaDetails call that HomeTab2 uses.
								hActivity.showFormulaDetails(selectedTest.topicId,selectedTest.detail,selectedTest.topic);
						
						}
					});
		}
	}
}
