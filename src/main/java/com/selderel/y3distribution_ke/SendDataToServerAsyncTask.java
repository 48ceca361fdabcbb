/*
 * Runs one upload off the main thread: doInBackground builds the form body and posts it, returning
 * null or an error text, and onPostExecute shows that result on the main thread and may pop the
 * back stack. The fields are set once in the constructor and only read afterwards.
 */
package com.selderel.y3distribution_ke;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.Toast;

/*
 * Posts JSON data, and a photo when one is given, to the server, then tells the user how it went.
 * The body is form-encoded: "json" holds the data, "photo" the file's bytes in Base64.
 */
public class SendDataToServerAsyncTask<T> extends AsyncTask<Void, Void, String> {

	FragmentActivity activity;
	String jsonString, imagePath, url, successMessage;
	boolean goBack;

	/**
	 * goBack pops the back stack on success; item, tag and position are unused here.
	 */
	public SendDataToServerAsyncTask(FragmentActivity activity, String jsonString, String imagePath,
			String url, String successMessage, boolean goBack, T item, String tag, int position,
			int opcode) {
		this.activity = activity;
		this.jsonString = jsonString;
		this.imagePath = imagePath;
		this.url = url;
		this.successMessage = successMessage;
		this.goBack = goBack;
	}

	// null on success, else what went wrong
	@Override
	protected String doInBackground(Void... params) {
		try {
			// Encoding keeps any '&', '=' or space inside the JSON from breaking the form fields
			// apart.
			String body = "json=" + URLEncoder.encode(jsonString, "UTF-8");
			if (imagePath != null) {
				byte[] photo = readAll(new FileInputStream(imagePath));
				// Base64 turns every 3 bytes into 4 characters, and URL-encoding then writes each
				// '+', '/' and '=' as three characters, so the body grows well past the file's
				// size.
				body += "&photo=" + URLEncoder.encode(Base64.encodeToString(photo, Base64.NO_WRAP), "UTF-8");
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// For codes of 400 and up getInputStream throws, so the error body is read instead.
			String answer = new String(readAll(code < 400 ? connection.getInputStream()
					: connection.getErrorStream()), "UTF-8");
			// Only 200 counts as success; any other code, 201 included, returns the body as the
			// error text.
			return code == HttpURLConnection.HTTP_OK ? null : answer;
		} catch (Exception e) {
			// toString keeps the exception's class name; a refused connection, for example, gives
			// text starting "java.net.ConnectException".
			return e.toString();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read gives -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		// Closes the stream it was given, so callers must not read from it again.
		in.close();
		return bytes.toByteArray();
	}

	@Override
	protected void onPostExecute(String error) {
		Toast.makeText(activity, error == null ? successMessage : error, Toast.LENGTH_LONG).show();
		if (error == null && goBack)
			activity.getSupportFragmentManager().popBackStack();
	}
}
