/*
 * Hosts the home screen: a tab strip in which each selection swaps a newly built fragment into the
 * container. The lists come from one QuizDbHelper read in onCreate and are exposed as public
 * fields. Menu items either set currentTopic and reselect the tips tab, or open the bookmarked
 * quiz. Quizzes started through startQuiz return to onActivityResult, which reloads the tracks and
 * repopulates the tracks tab if it is the one showing; onCreate also schedules the daily question
 * alarm.
 */
package com.prirenix.interviewguide;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import com.prirenix.interviewguide.Models.Article;
import com.prirenix.interviewguide.Models.Test;

import java.util.ArrayList;

/**
 * The launcher: four tabs (tracks, topics, tips, solved questions) over the lists that one
 * QuizDbHelper loads. The options menu picks the tips topic (currentTopic 2 to 9, as HomeTab3 maps
 * them) or opens the bookmarked questions.
 */
public class HomeActivity extends AppCompatActivity {
	private static final int REQUEST_QUIZ = 1;
	/**
	 * Menu id 1 is below the topic ids, which start at 2, so the bookmarks item never collides
	 * with a topic.
	 */
	private static final int MENU_BOOKMARKS = 1;
	private static final int TIPS_TAB = 2;

	public ArrayList<Test> testList;
	public ArrayList<Article> topic1List, topic2List, topic3List, topic4List, topic5List, topic6List, topic7List, topic8List;
	public ArrayList<Article> solvedList;
	/**
	 * The starting value 2 is the first menu topic's id, so the tips tab opens on that topic until
	 * the menu changes it.
	 */
	public int currentTopic = 2;

	private QuizDbHelper dbHelper;
	private TabLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		dbHelper = new QuizDbHelper(this);
		testList = dbHelper.getAllTests();
		// These are the helper's own list objects, assigned by reference, not copies.
		topic1List = dbHelper.topic1Collection;
		topic2List = dbHelper.topic2Collection;
		topic3List = dbHelper.topic3Collection;
		topic4List = dbHelper.topic4Collection;
		topic5List = dbHelper.topic5Collection;
		topic6List = dbHelper.topic6Collection;
		topic7List = dbHelper.topic7Collection;
		topic8List = dbHelper.topic8Collection;
		solvedList = dbHelper.solvedQCollection;

		tabLayout = findViewById(R.id.tabs);
		for (String title : getResources().getStringArray(R.array.home_tabs)) {
			// Passing false keeps addTab from selecting anything, so no fragment is shown before
			// the explicit select below.
			tabLayout.addTab(tabLayout.newTab().setText(title), false);
		}
		// A reselected tab is shown anew too, so the tips list follows a topic chosen in the menu.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}
		});
		// No tab is selected before this point, so this fires onTabSelected and puts the tracks
		// tab (HomeTab1) into the container.
		tabLayout.getTabAt(0).select();

		// This runs on every creation, recreation included, and each call replaces the same alarm.
		NotificationHelper.scheduleDailyNotification(this);
	}

	private void showTab(int position) {
		Fragment tab;
		// Position 0, and any position not listed, falls to HomeTab1.
		switch (position) {
			case 1:
				tab = new HomeTab2();
				break;
			case 2:
				tab = new HomeTab3();
				break;
			case 3:
				tab = new HomeTab4();
				break;
			default:
				tab = new HomeTab1();
		}
		// commitNow applies the replace at once, so findFragmentById in onActivityResult sees the
		// tab that is really showing.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, tab).commitNow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 9 are the currentTopic values themselves.
		String[] topics = getResources().getStringArray(R.array.article_topics);
		for (int i = 0; i < topics.length; i++) {
			// Ordering by i keeps the topics in array order; for example, i = 1 gets id 3.
			menu.add(Menu.NONE, i + 2, i, topics[i]);
		}
		// Using order topics.length puts Bookmarks after every topic.
		menu.add(Menu.NONE, MENU_BOOKMARKS, topics.length, "Bookmarks");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_BOOKMARKS) {
			// testId 0 is no track, so the bookmarked quiz's updateTestStats matches no row.
			Intent intent = new Intent(this, QuizBookmarkedActivity.class);
			intent.putExtra("sectionId", 1);
			intent.putExtra("testId", 0);
			startActivity(intent);
			return true;
		}
		// Any id other than 1 is taken as a topic. When the tips tab is already selected, select()
		// reaches onTabReselected, which still builds a new HomeTab3.
		currentTopic = item.getItemId();
		tabLayout.getTabAt(TIPS_TAB).select();
		return true;
	}

	public void startQuiz(int sectionId, int testId) {
		Intent intent = new Intent(this, QuizActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("testId", testId);
		startActivityForResult(intent, REQUEST_QUIZ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored, so any return from a quiz reloads the tracks.
		if (requestCode == REQUEST_QUIZ) {
			testList = dbHelper.getAllTests();
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
			// Only a showing tracks tab needs refreshing, because the other tabs build new
			// fragments when they are next selected.
			if (shown instanceof HomeTab1) {
				((HomeTab1) shown).populatelistViewItems(true);
			}
		}
	}

	public void showFormulaDetails(int id, String details, String title) {
		new AlertDialog.Builder(this)
				.setIcon(getResources().getIdentifier("topic" + id, "drawable", getPackageName()))
				.setTitle(title)
				.setMessage(Html.fromHtml(details))
				.setPositiveButton("Close", null)
				.show();
	}
}
