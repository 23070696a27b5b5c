/*
 * Keeps one in-memory SQLite table per volume, picked only by the first path segment. Unlike the
 * platform media store, getType, update and delete throw UnsupportedOperationException here.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's media store (authority "media"): one in-memory SQLite table a volume,
 * "external" and "internal", as in content://media/external/audio/media.
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String volume : new String[] { "external", "internal" })
			db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " artist TEXT, title TEXT, _data TEXT, _display_name TEXT, duration INTEGER,"
					+ " mime_type TEXT, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
					+ " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
