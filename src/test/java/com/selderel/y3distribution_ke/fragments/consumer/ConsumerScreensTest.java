/*
 * Drives MainActivity under Robolectric through the consumer view and edit screens: filling the
 * form from a sample consumer, picking from dialogs, location, photo picking, validation, and
 * saving either offline to SQLite or online to a local ConsumerServer. Helpers start the activity
 * with a consumer, open the edit screen, click dialog items and idle the main looper so that
 * posted work and fragment changes have run before each assert.
 */
package com.selderel.y3distribution_ke.fragments.consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.location.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.*;

import com.selderel.y3distribution_ke.AppManager;
import com.selderel.y3distribution_ke.MainActivity;
import com.selderel.y3distribution_ke.R;
import com.selderel.y3distribution_ke.database.Y3QueryDataSource;
import com.selderel.y3distribution_ke.entities.consumer.Consumer;
import com.sun.net.httpserver.HttpServer;

import server.ConsumerServer;

@RunWith(RobolectricTestRunner.class)
public class ConsumerScreensTest {

	MainActivity activity;

	/**
	 * Brand id is set on the Brand object only, so the record's brand_id stays empty; comment "2"
	 * is the second entry of AppManager.comments.
	 */
	static Consumer sample() {
		Consumer consumer = new Consumer();
		Consumer.Details d = consumer.getConsumer();
		d.setId("7");
		d.setFirst_name("Jane");
		d.setLast_name("Wanjiru");
		d.setAddress("12 Moi Avenue");
		d.setEmail("jane@example.com");
		d.setPhone("0712345678");
		d.setQuantity("5");
		d.setDescription("Weekly order");
		d.setComment("2");
		d.setLatitude("-1.28");
		d.setView_details(true);
		consumer.getState().setId("2");
		consumer.getState().setState("Mombasa");
		consumer.getBrand().setId("3");
		return consumer;
	}

	/**
	 * A 4x4 all-black PNG, small enough to decode quickly and compare byte for byte.
	 */
	static byte[] png() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	// for work that other threads post to the main looper
	static void await(BooleanSupplier done) throws InterruptedException {
		// Idles the main looper every 20 ms until done holds or 10 seconds pass; it does not fail
		// on timeout, so the assert that follows reports it.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	Fragment start(Consumer consumer) {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("CONSUMER", consumer);
		// setup runs create through resume, so the view screen's transaction has been committed;
		// shown then idles so it takes effect.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return shown();
	}

	Fragment shown() {
		// Commits and posted callbacks only run when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	ConsumerEditFragment edit(Consumer consumer, boolean online) {
		start(consumer);
		// Offline means a null active network, which AppManager.isOnline reports as false.
		if (!online)
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
		// Item 0 is the only item, "Edit".
		shadowOf(activity).clickMenuItem(0);
		return (ConsumerEditFragment) shown();
	}

	TextView view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return view(id).getText().toString();
	}

	void pick(int button, int position) {
		view(button).performClick();
		// Clicks an item in the latest dialog, then idles so the handler's message reaches the
		// fragment.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		shown();
	}

	void editAndSave(boolean online, String photoPath) {
		edit(sample(), online);
		view(R.id.editTextCoFirstName).setText("Janet");
		pick(R.id.buttonCoBrands, 0);
		// Puts the photo path straight into the tag, as a finished pick would, without going
		// through the picker.
		activity.findViewById(R.id.imageViewPhoto).setTag(photoPath);
		view(R.id.buttonSave).performClick();
	}

	@Test
	public void viewShowsTheConsumerAndItsPhoto() throws Exception {
		byte[] png = png();
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/photo.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		Consumer consumer = sample();
		consumer.getConsumer().setImage_path("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png");
		assertTrue(start(consumer) instanceof ConsumerViewFragment);
		ImageView photo = activity.findViewById(R.id.imageViewUserPhoto);
		// Waits up to 10 seconds for the drawable to appear.
		await(() -> photo.getDrawable() != null);
		server.stop(0);
		assertNotNull(photo.getDrawable());
		// The name is first and last name joined by a space; comment "2" shows as "Not
		// interested".
		String[] expected = { "Jane Wanjiru", "12 Moi Avenue", "jane@example.com", "0712345678", "Mombasa", "5",
				"Weekly order", "Y3 Lite", "Not interested" };
		int[] ids = { R.id.textViewCoName, R.id.textViewCoAddress, R.id.textViewCoEmail, R.id.textViewCoPhone,
				R.id.textViewCoState, R.id.textViewCoQuantity, R.id.textViewCoDescription, R.id.textViewCoBrand,
				R.id.textViewCoComment };
		for (int i = 0; i < ids.length; i++)
			assertEquals(expected[i], text(ids[i]));
	}

	@Test
	public void editFormIsFilledFromTheConsumer() {
		edit(sample(), true);
		assertEquals("Jane", text(R.id.editTextCoFirstName));
		assertEquals("0712345678", text(R.id.editTextPhone));
		assertEquals("Mombasa", text(R.id.buttonCoState));
		assertEquals("Y3 Lite", text(R.id.buttonCoBrands));
		assertEquals("Not interested", text(R.id.buttoncomment));
		assertTrue(((CheckBox) view(R.id.checkBoxIsDisplayConsDetail)).isChecked());
	}

	@Test
	public void choicesShowTheNameAndKeepTheId() {
		ConsumerEditFragment fragment = edit(new Consumer(), true);
		// Positions are 0-based: state 3 gives id "4", brand 0 gives "1", comment 2 gives "3".
		pick(R.id.buttonCoState, 3);
		pick(R.id.buttonCoBrands, 0);
		pick(R.id.buttoncomment, 2);
		assertEquals("Nakuru", text(R.id.buttonCoState));
		assertEquals("4", fragment.states_id);
		assertEquals("Y3 Classic", text(R.id.buttonCoBrands));
		assertEquals("1", fragment.brand_id);
		assertEquals("Call back later", text(R.id.buttoncomment));
		assertEquals("3", fragment.comment);
	}

	@Test
	public void currentLocationReplacesTheStoredOne() {
		// With no location the stored latitude "-1.28" must stay.
		edit(sample(), true).locationCB(null, null, null); // a failed lookup
		assertEquals("-1.28", text(R.id.editTextLatitude));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-4.05);
		fix.setLongitude(39.66);
		// Delivers the fix to the registered location listeners; shown then idles so the callback
		// runs on the main thread.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shown();
		assertEquals("-4.05", text(R.id.editTextLatitude));
		assertEquals("39.66", text(R.id.editTextLongitude));
	}

	@Test
	public void photoFromTheGalleryIsShownAndItsPathKept() throws Exception {
		edit(sample(), true);
		ImageView photo = activity.findViewById(R.id.imageViewPhoto);
		pick(R.id.buttonSelectPhoto, 1);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled pick must leave the tag null.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertNull(photo.getTag());

		pick(R.id.buttonSelectPhoto, 1);
		request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/1");
		// Robolectric's content resolver returns these bytes when the picked Uri is opened.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		// Gallery bytes are copied unchanged, so the saved file equals the PNG.
		assertArrayEquals(png(), Files.readAllBytes(new File((String) photo.getTag()).toPath()));
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void saveStopsAtTheFirstBadFieldWithItsMessage() {
		// Each row gives a field, a bad text for it and the expected toast message; each row runs
		// on a fresh edit screen with a valid first name set first.
		Object[][] cases = { { R.id.editTextLastName, "", R.string.please_enter_fname },
				{ R.id.editTextEmail, "jane@", R.string.please_enter_email_id },
				{ R.id.editTextPhone, "071234", R.string.please_enter_phn_number },
				{ R.id.editTextPhone, "07123abc78", R.string.please_enter_phn_number },
				{ R.id.buttonCoState, "Select state", R.string.pls_select_state } };
		for (Object[] c : cases) {
			ShadowToast.reset();
			Consumer consumer = sample();
			// Offline, so a save that got through would go to SQLite and no server is needed.
			edit(consumer, false);
			view(R.id.editTextCoFirstName).setText("Janet");
			view((Integer) c[0]).setText((String) c[1]);
			view(R.id.buttonSave).performClick();
			assertEquals(activity.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
			// The sample object passed in keeps its first name after a refused save.
			assertEquals("Jane", consumer.getConsumer().getFirst_name());
		}
	}

	@Test
	public void offlineSaveStoresTheEditsAndTheViewShowsThem() throws Exception {
		// No photo is given, so the stored image_path is null.
		editAndSave(false, null);
		Cursor row = new Y3QueryDataSource(activity).getReadableDatabase()
				.rawQuery("SELECT data FROM consumer WHERE id = ?", new String[] { "7" });
		// Row id "7" is the sample's id.
		assertTrue(row.moveToFirst());
		JSONObject stored = new JSONObject(row.getString(0));
		assertEquals("Janet", stored.getString("first_name"));
		// Brand position 0 is stored as id "1".
		assertEquals("1", stored.getString("brand_id"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.consumer_updated), shadowOf(dialog).getMessage());
		// The dialog's positive button leads back to the view screen, which must show the edits.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(shown() instanceof ConsumerViewFragment);
		assertEquals("Janet Wanjiru", text(R.id.textViewCoName));
		assertEquals("Y3 Classic", text(R.id.textViewCoBrand));
	}

	ConsumerServer serve(File folder) throws Exception {
		ConsumerServer server = new ConsumerServer(0, folder);
		// URL_UPDATE_CONSUMER is a public field on the shared instance, so uploads that read it go
		// to the local server.
		AppManager.getInstance().URL_UPDATE_CONSUMER = "http://127.0.0.1:" + server.http.getAddress().getPort()
				+ "/consumer/update";
		return server;
	}

	@Test
	public void onlineSaveSendsTheEditsAndPhotoToTheServer() throws Exception {
		File folder = Files.createTempDirectory("server").toFile();
		ConsumerServer server = serve(folder);
		File photo = new File(folder, "picked");
		Files.write(photo.toPath(), png());
		// The online save sends the form with the PNG as the photo field.
		editAndSave(true, photo.getPath());
		await(() -> ShadowToast.getLatestToast() != null);
		server.http.stop(0);
		assertEquals(activity.getString(R.string.consumer_added), ShadowToast.getTextOfLatestToast());
		// ConsumerServer names its files from the JSON id, "7" here.
		JSONObject sent = new JSONObject(Files.readString(new File(folder, "consumer-7.json").toPath()));
		assertEquals("Janet", sent.getString("first_name"));
		assertEquals("1", sent.getString("brand_id"));
		assertArrayEquals(png(), Files.readAllBytes(new File(folder, "consumer-7.photo").toPath()));
		assertTrue(shown() instanceof ConsumerViewFragment);
	}

	@Test
	public void onlineSaveWithTheServerDownKeepsTheEditScreen() throws Exception {
		// Started and stopped at once, so the port refuses connections and the upload fails with a
		// ConnectException.
		serve(Files.createTempDirectory("server").toFile()).http.stop(0);
		editAndSave(true, null);
		await(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
		// A failed upload does not pop the back stack, so the edit screen stays.
		assertTrue(shown() instanceof ConsumerEditFragment);
	}
}
