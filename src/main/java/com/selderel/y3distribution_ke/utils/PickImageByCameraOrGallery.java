/*
 * Offers camera or gallery in a dialog and starts the matching activity for result from the
 * fragment, which must forward its onActivityResult here along with the target ImageView. The
 * result is copied to a new file and decoded at a reduced size for display.
 */
package com.selderel.y3distribution_ke.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.selderel.y3distribution_ke.SendDataToServerAsyncTask;

/*
 * Lets the user take a photo with the camera or pick one from the gallery for a fragment. The
 * picture is saved to a file and shown in an ImageView whose tag holds the file's path.
 */
public class PickImageByCameraOrGallery {

	/**
	 * Request codes handed to startActivityForResult; onActivityResult treats any code other than
	 * REQUEST_CAMERA as a gallery pick.
	 */
	static final int REQUEST_CAMERA = 1;
	static final int REQUEST_GALLERY = 2;

	Fragment fragment;

	public PickImageByCameraOrGallery(Fragment fragment) {
		this.fragment = fragment;
	}

	public void pickImage() {
		new AlertDialog.Builder(fragment.getActivity()).setItems(new String[] { "Camera", "Gallery" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 0 is "Camera"; any other position is "Gallery".
						if (which == 0)
							fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
									REQUEST_CAMERA);
						else
							fragment.startActivityForResult(
									new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
									REQUEST_GALLERY);
					}
				}).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, ImageView imageView) {
		// A cancelled or empty result leaves the view and its tag as they were.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		// A new file in the app's private files folder for every pick, named by the millisecond,
		// so earlier photos stay on disk.
		File file = new File(fragment.getActivity().getFilesDir(), "photo_" + System.currentTimeMillis());
		try {
			OutputStream out = new FileOutputStream(file);
			// The camera intent carries no output Uri, so its result is the small Bitmap in the
			// "data" extra, saved as JPEG at quality 90; gallery bytes are copied as they are.
			if (requestCode == REQUEST_CAMERA) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				out.write(SendDataToServerAsyncTask.readAll(
						fragment.getActivity().getContentResolver().openInputStream(data.getData())));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a failed copy the view and its tag are left unchanged.
			return;
		}

		// Scaled down by a power of two, keeping at least 512 pixels on the longer side
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// E.g. 3000x2000: 3000/512 is 5 and highestOneBit gives 4, so it loads at 750x500;
		// anything under 1024 on its longer side loads at full size.
		options.inSampleSize = Integer.highestOneBit(Math.max(1, Math.max(options.outWidth, options.outHeight) / 512));
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
		// Set only after a successful copy, so the tag names a file that was written.
		imageView.setTag(file.getPath());
	}
}
