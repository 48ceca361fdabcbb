/*
 * Shows a consumer's stored details as read-only text. onCreate reads the Consumer from the
 * arguments, and onCreateView inflates the layout and calls initUI to fill it. The photo loads
 * only when an image path exists. Brand and comment names are looked up by treating their stored
 * ids as 1-based positions in the shared name arrays. The state name is shown directly from the
 * consumer.
 */
package com.selderel.y3distribution_ke.fragments.consumer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.selderel.y3distribution_ke.AppManager;
import com.selderel.y3distribution_ke.R;
import com.selderel.y3distribution_ke.entities.consumer.Consumer;
import com.selderel.y3distribution_ke.entities.settings.Brands;
import com.selderel.y3distribution_ke.fragments.SuperFragment;

/*
 * Fragment to display consumer data.
 */
public class ConsumerViewFragment extends SuperFragment {

	View rootView;
	AQuery aq;
	Consumer consumer;

	public void setUIArguments(final Bundle args) {
		// display consumer details
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This only replaces the consumer field. Views that initUI has already filled are
				// not refreshed.
				consumer = args.getParcelable("CONSUMER");
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a Parcelable "CONSUMER". initUI reads it without a null check.
		consumer = getArguments().getParcelable("CONSUMER");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.consumer_view_fragment,
				container, false);

		// Adding Query object on root view
		aq = new AQuery(rootView);
		initUI();
		return rootView;
	}

	/**
	 * Method will initialize UI.
	 */
	private void initUI() {

		// show the consumer photo if there is one
		if (consumer.getConsumer().getImage_path() != null
				&& consumer.getConsumer().getImage_path().length() > 0) {
			// AQuery loads the image with memory and file caching on, uses the view's current
			// width as the target width, and passes 0 as the fallback.
			aq.id(R.id.imageViewUserPhoto).image(
					consumer.getConsumer().getImage_path(), true, true,
					aq.id(R.id.imageViewUserPhoto).getImageView().getWidth(),
					0);
		}

		aq.id(R.id.textViewCoName).text(
				consumer.getConsumer().getFirst_name() + " "
						+ consumer.getConsumer().getLast_name());
		aq.id(R.id.textViewCoAddress)
				.text(consumer.getConsumer().getAddress());

		aq.id(R.id.textViewCoEmail).text(consumer.getConsumer().getEmail());

		aq.id(R.id.textViewCoPhone).text(consumer.getConsumer().getPhone());

		aq.id(R.id.textViewCoState).text(consumer.getState().getState());

		aq.id(R.id.textViewCoQuantity).text(
				consumer.getConsumer().getQuantity());

		aq.id(R.id.textViewCoDescription).text(
				consumer.getConsumer().getDescription());

		// Brands
		if (!"".equals(consumer.getBrand().getId())) {
			// For example, brand id "2" shows arr[1]. An id larger than the array length leaves
			// the layout text in place.
			int brand_id = Integer.parseInt(consumer.getBrand().getId());
			Brands brands = AppManager.getInstance().getBrands(aq);
			String[] arr = brands.getBrandsNames();

			if (brand_id <= arr.length)
				aq.id(R.id.textViewCoBrand).text(arr[brand_id - 1]);
		}

		if (!"".equals(consumer.getConsumer().getComment())) {
			// Comment ids come from the edit screen as position + 1, so they are turned back into
			// text with arr[comment_id - 1].
			int comment_id = Integer.parseInt(consumer.getConsumer()
					.getComment());
			String[] arr = AppManager.comments;

			if (comment_id <= arr.length)
				aq.id(R.id.textViewCoComment).text(arr[comment_id - 1]);
		}

	}

}
