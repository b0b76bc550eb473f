/*
 * Launches the app through the launcher entry the manifest declares and sets up that activity
 * fully. It logs each row title of the home list and renders the window to a PNG. The screen
 * qualifiers fix the size, so the picture has the same dimensions on every run.
 */
package com.prirenix.interviewguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would: `mvn test -Dtest=StartApp`. It prints the rows the home
 * screen lists and writes a picture of the screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the declared launcher is not an Activity, which fails the run
		// early.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		ListView rows = home.findViewById(R.id.genericListView);
		ListAdapter adapter = rows.getAdapter();
		System.out.println(launcher.getSimpleName() + " lists:");
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = adapter.getView(i, null, rows);
			System.out.println("  " + ((TextView) row.findViewById(R.id.itemTitle)).getText());
		}

		View screen = home.getWindow().getDecorView();
		// The decor view already has its laid-out size after setup(). At 360x640 dp and xhdpi's
		// factor of 2, that is 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the stream fails. PNG is lossless,
		// so the quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/home.png");
	}
}
