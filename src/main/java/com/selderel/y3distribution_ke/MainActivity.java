/*
 * Hosts the consumer screens in the activity's content area, starting on the view screen and
 * swapping in the edit screen from the menu with the view kept underneath on the back stack.
 */
package com.selderel.y3distribution_ke;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.selderel.y3distribution_ke.entities.consumer.Consumer;
import com.selderel.y3distribution_ke.fragments.consumer.ConsumerEditFragment;
import com.selderel.y3distribution_ke.fragments.consumer.ConsumerViewFragment;

/*
 * The start: shows the consumer handed in the Intent extra "CONSUMER" (a new one when none is),
 * and its "Edit" menu item opens the edit screen for the same consumer.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edit screen reads the current location
		requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION }, 0);

		// Only on first creation; after recreation the fragment manager restores the shown
		// fragment, and adding again would stack a second one.
		if (savedInstanceState == null) {
			Consumer consumer = getIntent().getParcelableExtra("CONSUMER");
			Bundle args = new Bundle();
			// A launch without the extra still gets an empty Consumer, so the "CONSUMER" argument
			// is never null.
			args.putParcelable("CONSUMER", consumer != null ? consumer : new Consumer());
			Fragment fragment = new ConsumerViewFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added with no id; onOptionsItemSelected does not check which item was picked.
		menu.add("Edit");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = new ConsumerEditFragment();
		// Passes on the shown fragment's arguments, so the edit screen works on the same
		// "CONSUMER" entry.
		fragment.setArguments(manager.findFragmentById(android.R.id.content).getArguments());
		// Put on the back stack, so Back or a later popBackStack, such as the one after a
		// successful upload, returns to the view screen.
		manager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
		return true;
	}
}
