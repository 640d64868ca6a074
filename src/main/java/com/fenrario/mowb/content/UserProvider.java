/*
 * Keeps the accounts in one table of mowb.db through a lazily opened SQLiteOpenHelper. Every call
 * goes to that table whatever the uri, and the uri only serves for change notifications. Each
 * write sends one, so cursors from query reload.
 */
package com.fenrario.mowb.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fenrario.mowb.vo.User.UserColumns;

/**
 * The saved accounts: one row a signed-in user of a service, with its tokens.
 */
public class UserProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse(UserColumns.CONTENT_STR);
	/**
	 * The one table that every uri maps to.
	 */
	private static final String TABLE = "user";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// At version 1, onCreate builds the table the first time the database is opened, not when
		// the provider starts.
		helper = new SQLiteOpenHelper(getContext(), "mowb.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + UserColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ UserColumns.NAME + " TEXT, " + UserColumns.SCREEN_NAME + " TEXT, "
						+ UserColumns.DESCRIPTION + " TEXT, " + UserColumns.UIMAGE + " TEXT, "
						+ UserColumns.UFROM + " INTEGER, " + UserColumns.UFROMID + " INTEGER, "
						+ UserColumns.TOKEN + " TEXT, " + UserColumns.TOKEN_SECRET + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder);
		// Watching the given uri lets the notifyChange calls made after writes refresh this
		// cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row's id is appended to CONTENT_URI. SQLite's insert gives -1 on failure, which
		// then becomes the last segment.
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// One collection type is returned for every uri, since single-row uris are not told apart.
		return "vnd.android.cursor.dir/vnd.mowb.user";
	}
}
