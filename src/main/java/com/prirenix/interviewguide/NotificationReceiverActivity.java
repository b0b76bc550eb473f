/*
 * Activity that shows the fragment_home_tab2 layout as its content and does no other setup.
 */
package com.prirenix.interviewguide;

import android.app.Activity;
import android.os.Bundle;

public class NotificationReceiverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home_tab2);
	}
}
