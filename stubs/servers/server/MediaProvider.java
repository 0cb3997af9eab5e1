package server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks: it keeps the pictures and
 * videos registered with it (one row of MediaStore columns per file, in memory, per collection URI) and answers a
 * query on a collection with the asked columns, ordered by the column the sort order names (DESC = newest first).
 * The tests and the start register it with Robolectric.setupContentProvider(MediaProvider.class, "media") and put
 * files on the phone with add().
 */
public class MediaProvider extends ContentProvider {
	private final Map<String, List<ContentValues>> collections = new HashMap<String, List<ContentValues>>();

	/** Registers a file that is on the phone in a collection such as MediaStore.Images.Media.EXTERNAL_CONTENT_URI. */
	public static Uri add(ContentResolver resolver, Uri collection, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
		return resolver.insert(collection, values);
	}

	private synchronized List<ContentValues> rows(Uri collection) {
		List<ContentValues> rows = collections.get(collection.getPath());
		if (rows == null) {
			rows = new ArrayList<ContentValues>();
			collections.put(collection.getPath(), rows);
		}
		return rows;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = rows(uri);
		ContentValues row = new ContentValues(values);
		row.put(BaseColumns._ID, rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> rows = new ArrayList<ContentValues>(rows(uri));
		if (sortOrder != null) {
			final String[] order = sortOrder.trim().split("\\s+");
			Comparator<ContentValues> by = new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues a, ContentValues b) {
					Object x = a.get(order[0]), y = b.get(order[0]);
					return x instanceof Number && y instanceof Number
							? Long.compare(((Number) x).longValue(), ((Number) y).longValue())
							: String.valueOf(x).compareTo(String.valueOf(y));
				}
			};
			Collections.sort(rows, order.length > 1 && order[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
