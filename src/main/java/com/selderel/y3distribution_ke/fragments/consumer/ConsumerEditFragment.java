/*
 * Shows a consumer's stored details in editable fields, lets the user change them, and saves the
 * result either to the server or to the local database. onCreate reads the Consumer from the
 * arguments. onCreateView inflates the layout and calls initUI, which fills the fields, asks for
 * the current location and wires the buttons. The state, brand and comment buttons open selection
 * dialogs, and the choices come back through handleMessage into the states_id, brand_id and
 * comment fields. Save runs isValidated, then updateConsumer copies the fields and stored ids back
 * into the Consumer before it is sent or stored.
 */
package com.selderel.y3distribution_ke.fragments.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.LocationAjaxCallback;
import com.selderel.y3distribution_ke.AppManager;
import com.selderel.y3distribution_ke.R;
import com.selderel.y3distribution_ke.SendDataToServerAsyncTask;
import com.selderel.y3distribution_ke.database.Y3QueryDataSource;
import com.selderel.y3distribution_ke.entities.consumer.Consumer;
import com.selderel.y3distribution_ke.entities.settings.Brands;
import com.selderel.y3distribution_ke.entities.settings.States;
import com.selderel.y3distribution_ke.fragments.SuperFragment;
import com.selderel.y3distribution_ke.fragments.customer.CustomerEditFragment;
import com.selderel.y3distribution_ke.utils.AppConstant;
import com.selderel.y3distribution_ke.utils.PickImageByCameraOrGallery;

/*
 * Fragment to edit consumer data.
 */
public class ConsumerEditFragment extends SuperFragment {

	View rootView;
	AQuery aq;
	Consumer consumer;
	PickImageByCameraOrGallery PickImageByCameraOrGalleryObj;
	
	/**
	 * The FLAG_ values are passed as the request code to showSelectionAlertDialog, and
	 * handleMessage switches on msg.arg1 to tell which dialog answered.
	 */
	public static final int FLAG_SELECT_STATE = 101;
	public static final int FLAG_SELECT_BRAND = 102;
	public static final int FLAG_SELECT_COMMENT = 103;
	public static final int FLAG_SELECT_UNIT = 104;

	/**
	 * The ids chosen for state, brand and comment, kept as strings. Brand and comment start at "0"
	 * until initUI or a selection sets them. updateConsumer writes these ids, not the button
	 * texts, into the Consumer.
	 */
	String states_id;
	String brand_id = "0";
	String comment = "0";
	boolean[] selectedAssignToOptions;
	CustomerEditFragment.UIHandler uiHandler;
	/**
	 * userGrade is only set at its declaration in this class, so its value is 0 and the state
	 * check in isValidated always applies.
	 */
	int userGrade = 0;

	/**
	 * Handles the selection results of the selection dialogs
	 */
	public void handleMessage(Message msg) {

		// Every case reads the tapped list position from arg2 and the shown text from obj.
		switch (msg.arg1) {
		case FLAG_SELECT_STATE:
			// show the selected state and remember its id (msg.arg2 is the
			// selected position)
			String selectedState = (String) msg.obj;
			aq.id(R.id.buttonCoState).text(selectedState);
			States states = AppManager.getInstance().getStates(aq);
			if (states != null) {
				// The position is mapped back through the same States list that supplied the
				// dialog names, so the id matches the tapped row. If the list is null, the button
				// text changes but states_id keeps its old value.
				states_id = states.getItem(msg.arg2).getId();
			}

			break;

		case FLAG_SELECT_BRAND:
			// show the selected brand and remember its id (msg.arg2 is the
			// selected position)
			String selectedBrand = (String) msg.obj;
			aq.id(R.id.buttonCoBrands).text(selectedBrand);
			Brands brands = AppManager.getInstance().getBrands(aq);
			if (brands != null) {
				brand_id = brands.getItem(msg.arg2).getId();
			}

			break;

		case FLAG_SELECT_COMMENT:
			// show the selected comment; its id is the 1-based position
			String selectedComment = (String) msg.obj;
			aq.id(R.id.buttoncomment).text(selectedComment);
			// Comments have no separate id. Position 0 is stored as "1", so initUI and
			// ConsumerViewFragment can find the text again with arr[id - 1].
			comment = String.valueOf(msg.arg2 + 1);

			break;

		default:
			break;
		}
	}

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
		uiHandler = new CustomerEditFragment.UIHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.consumer_edit_fragment,
				container, false);
		
		// Adding Query object on root view
		aq = new AQuery(rootView);
		initUI();
		
		return rootView;
	}

	/**
	 * Activity for the result of capturing an image from the camera or from the
	 * gallery.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the PickImageByCameraOrGallery object
        PickImageByCameraOrGalleryObj.onActivityResult(requestCode, resultCode, data, aq.id(R.id.imageViewPhoto).getImageView());
    }
	
	/**
	 * Method will initialize UI.
	 */
	private void initUI() {

	    // The location request runs asynchronously. If locationCB runs after the lines below have
	    // filled latitude and longitude, it overwrites the consumer's stored coordinates with the
	    // current ones.
	    addLatLong();
	    
	    aq.id(R.id.tableRowunit).gone();
		
		aq.id(R.id.editTextCoFirstName).text(
				consumer.getConsumer().getFirst_name());
		aq.id(R.id.editTextLastName).text(
				consumer.getConsumer().getLast_name());
		aq.id(R.id.editTextEmail).text(consumer.getConsumer().getEmail());
		aq.id(R.id.editTextPhone).text(consumer.getConsumer().getPhone());
		aq.id(R.id.editTextAddress)
				.text(consumer.getConsumer().getAddress());

		aq.id(R.id.editTextquantity).text(consumer.getConsumer().getQuantity());

		//array assign
		states_id = consumer.getConsumer().getState_id();
		
		// States
		if (!"".equals(consumer.getState().getId())) {
			// Stored ids are treated as 1-based positions in the name arrays. For example, state
			// id "3" with five names shows arr[2]. An id larger than the array length leaves the
			// button with its layout text.
			states_id = consumer.getState().getId();
			int state_index = Integer.parseInt(states_id);
			States states = AppManager.getInstance().getStates(aq);
			String[] arr = states.getStatesNameArr();

			if (state_index <= arr.length)
				aq.id(R.id.buttonCoState).text(arr[state_index - 1]);
		}

		// Brands
		if (!"".equals(consumer.getBrand().getId())) {
			brand_id = consumer.getBrand().getId();
			int brand_index = Integer.parseInt(brand_id);
			Brands brands = AppManager.getInstance().getBrands(aq);
			String[] arr = brands.getBrandsNames();

			if (brand_index <= arr.length)
				aq.id(R.id.buttonCoBrands).text(arr[brand_index - 1]);
		}

		// Comment
		if (!"".equals(consumer.getConsumer().getComment())) {
			comment = consumer.getConsumer().getComment();
			int comment_id = Integer.parseInt(comment);
			String[] arr = AppManager.comments;

			if (comment_id <= arr.length)
				aq.id(R.id.buttoncomment).text(arr[comment_id - 1]);
		}

		aq.id(R.id.editTextLatitude)
				.text(consumer.getConsumer().getLatitude());
		aq.id(R.id.editTextLongitude).text(
				consumer.getConsumer().getLongitude());

		aq.id(R.id.ButtonUnit).text(consumer.getConsumer().getUnit());

		aq.id(R.id.editTextDescription).text(
				consumer.getConsumer().getDescription());

		// Display consumer details
		aq.id(R.id.checkBoxIsDisplayConsDetail).checked(
				consumer.getConsumer().getView_details());

		//picture capturing from gallery & camera
		// Bound to this fragment so the camera or gallery result comes back through
		// onActivityResult.
		PickImageByCameraOrGalleryObj = new PickImageByCameraOrGallery(ConsumerEditFragment.this);
		
		// The picker is built just above these click handlers, so it exists before any tap can
		// reach pickImage or onActivityResult.
		aq.id(R.id.buttonSelectPhoto).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickImageByCameraOrGalleryObj.pickImage();
			}
		});

		aq.id(R.id.buttonCoState).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// flag stays false when the state list is missing or empty, and in that case only
				// the toast is shown.
				boolean flag = false;
				States states = AppManager.getInstance().getStates(aq);
				if (states != null) {
					String[] arr = states.getStatesNameArr();
					if (arr.length > 0) {
						flag = true;
						AppManager.getInstance().showSelectionAlertDialog(
								getActivity(), uiHandler, FLAG_SELECT_STATE,
								arr);
					}
				}

				if (!flag)
					Toast.makeText(getActivity(),
							getString(R.string.state_req_mess),
							Toast.LENGTH_SHORT).show();
			}
		});

		aq.id(R.id.buttoncomment).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String[] arr = AppManager.comments;

				if (arr.length > 0) {
					AppManager.getInstance().showSelectionAlertDialog(
							getActivity(), uiHandler, FLAG_SELECT_COMMENT, arr);
				} else
					Toast.makeText(getActivity(),
							getString(R.string.Comment), Toast.LENGTH_SHORT)
							.show();
			}
		});

		aq.id(R.id.buttonCoBrands).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Brands brands = AppManager.getInstance().getBrands(aq);
				if (brands != null) {
					String[] arr = brands.getBrandsNames();

					if (arr.length > 0) {
						AppManager.getInstance().showSelectionAlertDialog(
								getActivity(), uiHandler, FLAG_SELECT_BRAND,
								arr);
						// The early return skips the toast below, which is reached only when the
						// brand list is null or empty.
						return;
					}
				}

				Toast.makeText(getActivity(),
						getString(R.string.select_brand), Toast.LENGTH_SHORT)
						.show();
			}
		});

		// Unit choices are sent with FLAG_SELECT_UNIT, which handleMessage has no case for.
		aq.id(R.id.ButtonUnit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean flag = false;
				String[] arr = AppManager.units;

				if (arr.length > 0) {
					flag = true;
					AppManager.getInstance().showSelectionAlertDialog(
							getActivity(), uiHandler, FLAG_SELECT_UNIT, arr);
				}

				if (!flag)
					Toast.makeText(getActivity(),
							getString(R.string.unit_required_mess),
							Toast.LENGTH_SHORT).show();
			}
		});

		aq.id(R.id.buttonSave).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is saved unless every check in isValidated passes.
				updateConsumer();
			}
		});

	}

	/**
	 * Method will validate the required fields.
	 * 
	 * @return boolean true and false consumer is validate or not
	 */
	private boolean isValidated() {

		// first name
		if (aq.id(R.id.editTextCoFirstName).getEditText().getText().toString()
				.length() <= 0
				|| aq.id(R.id.editTextCoFirstName).getEditText().getText()
						.toString().startsWith(" ")) {
			// The checks form an else-if chain, so only the first failing field shows a toast.
			// Non-returning branches fall through to the final return false.
			Toast.makeText(getActivity(),
					getString(R.string.please_enter_fname),
					Toast.LENGTH_SHORT).show();
			
			return false;
		}
		// Last name
		else if (aq.id(R.id.editTextLastName).getEditText().getText().toString()
				.length() <= 0
				|| aq.id(R.id.editTextLastName).getEditText().getText()
						.toString().startsWith(" ")) {

			Toast.makeText(getActivity(),
					getString(R.string.please_enter_fname),
					Toast.LENGTH_SHORT).show();
		}
		// Email id
		else if (aq.id(R.id.editTextEmail).getEditText().getText().toString()
				.length() > 0
				&& !AppManager.getInstance().isValidEmailId(
				aq.id(R.id.editTextEmail).getEditText().getText().toString())) {

			// Email is optional: the check applies only when the field is non-empty.
			Toast.makeText(getActivity(),
					getString(R.string.please_enter_email_id),
					Toast.LENGTH_SHORT).show();
		}
		// phone number must be numeric, of the configured length and not "0"
		else if (aq.id(R.id.editTextPhone).getEditText().getText().toString()
				.length() != Integer.parseInt(getString(R.string.phonemaxlength))
				|| !AppManager.getInstance().isValidNumber(
						aq.id(R.id.editTextPhone).getEditText().getText().toString())
				|| aq.id(R.id.editTextPhone).getEditText().getText().toString()
						.equals("0")) {

			// This phone check fails when the length differs from the integer in the
			// phonemaxlength resource, when isValidNumber rejects the text, or when the text is
			// exactly "0".
			Toast.makeText(getActivity(),
					getString(R.string.please_enter_phn_number),
					Toast.LENGTH_SHORT).show();
		}
		// Address
		else if (aq.id(R.id.editTextAddress).getEditText().getText().toString()
				.length() <= 0
				|| aq.id(R.id.editTextAddress).getEditText().getText()
						.toString().startsWith(" ")) {

			Toast.makeText(getActivity(),
					getString(R.string.please_enter_address),
					Toast.LENGTH_SHORT).show();
		}
		// quantity
		else if (aq.id(R.id.editTextquantity).getEditText().getText().toString()
				.length() <= 0) {

			Toast.makeText(getActivity(),
					getString(R.string.enter_quantity),
					Toast.LENGTH_SHORT).show();
		}

		// comment
		else if (aq.id(R.id.buttoncomment).getButton().getText().toString()
				.length() <= 0
				|| aq.id(R.id.buttoncomment).getButton().getText().toString()
						.startsWith(getString(R.string.select))) {

			// A button whose text still starts with the "select" string counts as unselected. The
			// state and brand checks use the same test.
			Toast.makeText(getActivity(),
					getString(R.string.please_select_comment),
					Toast.LENGTH_SHORT).show();
		}

		// states (not required for user grades above 2)
		else if ((aq.id(R.id.buttonCoState).getButton()
				.getText().toString().length() <= 0 || aq.id(R.id.buttonCoState)
				.getButton().getText().toString()
				.startsWith(getString(R.string.select)))
				&& userGrade <= 2) {

			Toast.makeText(getActivity(),
					getString(R.string.pls_select_state),
					Toast.LENGTH_SHORT).show();
		}

		// brands
		else if (aq.id(R.id.buttonCoBrands).getButton().getText().toString()
				.length() <= 0
				|| aq.id(R.id.buttonCoBrands).getButton().getText().toString()
						.startsWith(getString(R.string.select))) {

			Toast.makeText(getActivity(),
					getString(R.string.select_brand),
					Toast.LENGTH_SHORT).show();
		}

		else
			return true;

		return false;
	}

	/**
	 * Updates consumer
	 */
	private void updateConsumer() {
		
		if (isValidated()) {

			// Field values are copied into the Consumer only after validation has succeeded.
			consumer.getConsumer().setFirst_name(
					aq.id(R.id.editTextCoFirstName).getEditText().getText()
							.toString());
			consumer.getConsumer().setLast_name(
					aq.id(R.id.editTextLastName).getEditText().getText()
							.toString());
			consumer.getConsumer().setEmail(
					aq.id(R.id.editTextEmail).getEditText().getText()
							.toString());
			consumer.getConsumer().setPhone(
					aq.id(R.id.editTextPhone).getEditText().getText()
							.toString());
			consumer.getConsumer().setAddress(
					aq.id(R.id.editTextAddress).getEditText().getText()
							.toString());
			consumer.getConsumer().setQuantity(
					aq.id(R.id.editTextquantity).getEditText().getText()
							.toString());
			// Comment, brand and state use the ids held in fields, while their display names come
			// from the button texts.
			consumer.getConsumer().setComment(comment);

			consumer.getConsumer().setUnit(
					aq.id(R.id.ButtonUnit).getButton().getText().toString());
			consumer.getConsumer().setBrand_id(brand_id);
			consumer.getBrand().setId(brand_id);
			consumer.getBrand().setBrand(
					aq.id(R.id.buttonCoBrands).getButton().getText().toString());

			// assign states
			consumer.getState().setId(states_id);
			consumer.getState().setState(
					aq.id(R.id.buttonCoState).getButton().getText().toString());

			consumer.getConsumer().setLatitude(
					aq.id(R.id.editTextLatitude).getEditText().getText()
							.toString());
			consumer.getConsumer().setLongitude(
					aq.id(R.id.editTextLongitude).getEditText().getText()
							.toString());

			consumer.getConsumer().setDescription(
					aq.id(R.id.editTextDescription).getEditText().getText()
							.toString());
			boolean checked = aq.id(R.id.checkBoxIsDisplayConsDetail).getCheckBox().isChecked();
			consumer.getConsumer().setView_details(checked);

			// The JSON is built before the image path is set on the consumer. The path goes to the
			// server task as its own argument instead.
			String jsonString = consumer.createJson(aq, false);
			Log.d("MTK", "edit consumer=" + jsonString);

			String selectedImagePath = null;
			//The image view's tag holds the selected image path
			if (aq.id(R.id.imageViewPhoto).getImageView().getTag() != null) {
				selectedImagePath = aq.id(R.id.imageViewPhoto).getImageView().getTag().toString();
				consumer.getConsumer().setImage_path(selectedImagePath);
				Log.d("MTK", "user selected image path:" + selectedImagePath);
			}	

			// When online, the JSON and optional image go to URL_UPDATE_CONSUMER with the edit
			// opcode, and no dialog is shown here. When offline, the edit is written to the local
			// database under the consumer's id.
			if (AppManager.isOnline(getActivity())) {
				
				new SendDataToServerAsyncTask<Object>
				(getActivity(), jsonString, selectedImagePath, AppManager.getInstance().URL_UPDATE_CONSUMER, getString(R.string.consumer_added), true, null, null, -1, 
						AppConstant.CONSUMER_EDIT_OPCODE).execute();
			}
			else
			{
				// The data source is opened before the update and closed right after it, for this
				// one write.
				Y3QueryDataSource datasource = new Y3QueryDataSource(getActivity());
				datasource.open();
				datasource.updateConsumerData(consumer, consumer.getConsumer().getId());
				datasource.close();
				
				// The dialog is shown only after the local write returns.
				showEditDialog();
			}
		}
	}
	
	/**
	 * Display edit dialog
	 */

	private void showEditDialog()
	{
		// The dialog cannot be cancelled, so OK is the only way out. OK pops the back stack and
		// leaves this fragment.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
 		// set title
 		alertDialogBuilder.setTitle(getString(R.string.confirm));
 
 		// set dialog message
 		alertDialogBuilder
 			.setMessage(getString(R.string.consumer_updated))
 			.setCancelable(false)
 			.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog,int id) {
 					getActivity().getSupportFragmentManager().popBackStack();
 					dialog.cancel();
 				}
 			  });

 			// create alert dialog
 			AlertDialog alertDialog = alertDialogBuilder.create();

 			// show it
 			alertDialog.show();	
				
	}
	
	/**
	 * Requests the current location asynchronously; the result is delivered
	 * to locationCB
	 */
	private void addLatLong() {
		try {
			LocationAjaxCallback lac = new LocationAjaxCallback();
			// AQuery calls the method named here by reflection on this fragment. Renaming
			// locationCB without changing this string stops the coordinates from arriving.
			lac.weakHandler(ConsumerEditFragment.this, "locationCB");
			lac.async(getActivity());
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * After getting last latitude & logitude
	 * 
	 * @param url
	 * @param loc
	 * @param status
	 */
	public void locationCB(String url, Location loc, AjaxStatus status) {
		// A failed lookup hands no location; the fields keep theirs.
		if (loc == null)
			return;
		// Coordinates are written as plain decimal strings, so they can be edited before saving.
		aq.id(R.id.editTextLatitude).text(loc.getLatitude() + "");
		aq.id(R.id.editTextLongitude).text(loc.getLongitude() + "");
	}
	
}
