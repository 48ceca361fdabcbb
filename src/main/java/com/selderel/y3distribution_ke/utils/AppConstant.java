/*
 * Keeps one integer code shared by the app's classes.
 */
package com.selderel.y3distribution_ke.utils;

public class AppConstant {
	// Tells SendDataToServerAsyncTask which screen's data it sends
	public static final int CONSUMER_EDIT_OPCODE = 1;
}
