/*
 * Keeps consumers saved while offline in one SQLite table keyed by id. open must be called before
 * updateConsumerData, which otherwise finds database null.
 */
package com.selderel.y3distribution_ke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selderel.y3distribution_ke.entities.consumer.Consumer;

/*
 * The app's local SQLite store. Consumers edited offline are kept here as the JSON that the
 * server takes, with the photo's path, under their id.
 */
public class Y3QueryDataSource extends SQLiteOpenHelper {

	SQLiteDatabase database;

	public Y3QueryDataSource(Context context) {
		super(context, "y3distribution.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// image_path may be null because a consumer need not have a photo; the stored JSON itself
		// never includes the path.
		db.execSQL("CREATE TABLE consumer (id TEXT PRIMARY KEY, data TEXT NOT NULL, image_path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		database = getWritableDatabase();
	}

	/**
	 * Stores the consumer under the id, whether or not a row was there before.
	 */
	public void updateConsumerData(Consumer consumer, String id) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("data", consumer.createJson(null, false));
		values.put("image_path", consumer.getConsumer().getImage_path());
		// REPLACE deletes any row with the same id before inserting, so saving id "7" twice leaves
		// one row holding the later data.
		database.insertWithOnConflict("consumer", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
