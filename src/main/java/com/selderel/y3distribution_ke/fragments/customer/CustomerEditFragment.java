/*
 * Holds UIHandler, which passes selection-dialog messages to a ConsumerEditFragment on the main
 * thread.
 */
package com.selderel.y3distribution_ke.fragments.customer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selderel.y3distribution_ke.fragments.consumer.ConsumerEditFragment;

public class CustomerEditFragment {

	/**
	 * Hands each message of a selection dialog to the fragment it was made for.
	 */
	public static class UIHandler extends Handler {

		ConsumerEditFragment fragment;

		public UIHandler(ConsumerEditFragment fragment) {
			// The main looper makes handleMessage run on the UI thread whichever thread built the
			// handler.
			super(Looper.getMainLooper());
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.handleMessage(msg);
		}
	}
}
