/*
 * Gathers app-wide helpers: fixed lists of comments and units, states and brands built from
 * resource arrays, a list dialog that reports a pick through a Handler message, input checks and a
 * network test. One lazily made instance carries the consumer update URL, read from the server_url
 * string when that instance is first built.
 */
package com.selderel.y3distribution_ke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Patterns;

import com.androidquery.AQuery;
import com.selderel.y3distribution_ke.entities.settings.Brands;
import com.selderel.y3distribution_ke.entities.settings.States;
import com.selderel.y3distribution_ke.utils.Y3Distributor;

/*
 * App-wide lists, rules and helpers.
 */
public class AppManager {

	private static AppManager instance;

	// A consumer's comment is stored as its 1-based position in comments.
	public static String[] comments = { "Interested", "Not interested", "Call back later", "Ordered" };
	public static String[] units = { "Bottles", "Cartons", "Crates" };

	// Built from the server_url setting
	public String URL_UPDATE_CONSUMER = Y3Distributor.getContext().getString(R.string.server_url)
			+ "consumer/update";

	public static AppManager getInstance() {
		// Made on the first call and reused after that, so a URL assigned to the instance, as the
		// tests do, stays for every later caller.
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public States getStates(AQuery aq) {
		// Builds a new States on every call; ids follow the order of the states array, so
		// reordering that array changes which state a stored id means.
		return new States(aq.getContext().getResources().getStringArray(R.array.states));
	}

	public Brands getBrands(AQuery aq) {
		return new Brands(aq.getContext().getResources().getStringArray(R.array.brands));
	}

	/**
	 * Shows the items in a list dialog; a pick is sent to the handler with arg1 = flag,
	 * arg2 = the position and obj = the item's text.
	 */
	public void showSelectionAlertDialog(Activity activity, final Handler handler, final int flag,
			final String[] items) {
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// what is always 0, so a handler shared by several dialogs tells them apart only
				// by arg1, the flag.
				handler.obtainMessage(0, flag, which, items[which]).sendToTarget();
			}
		}).show();
	}

	public boolean isValidEmailId(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// digits only
	public boolean isValidNumber(String number) {
		// The whole string must be digits: "0712345678" passes, "07123abc78" and "" fail; length
		// is not checked here.
		return number.matches("[0-9]+");
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false.
		return info != null && info.isConnected();
	}
}
