package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks: it keeps the pictures and
 * videos registered with it (one row of MediaStore columns per file, in memory, per collection URI) and answers a
 * query on a collection with the asked columns, ordered by the column the sort order names, then by insertion
 * (DESC = newest first). Device.launch registers it (Robolectric.setupContentProvider(MediaProvider.class, "media"));
 * photo() and video() put a picture or a video on the phone as its camera would.
 */
public class MediaProvider extends ContentProvider {
	private final Map<String, List<ContentValues>> collections = new HashMap<String, List<ContentValues>>();

	private static int taken;

	/** Takes a 120x90 picture of one ARGB colour: DCIM/IMG_n.jpg, registered in the media store. */
	public static File photo(Context context, int color) throws IOException {
		File file = new File(folder(Environment.DIRECTORY_DCIM), "IMG_" + ++taken + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return add(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
	}

	/** Takes a one-second video of one ARGB colour: Movies/VID_n.mp4, registered in the media store. */
	public static File video(Context context, int color) throws IOException {
		File file = new File(folder(Environment.DIRECTORY_MOVIES), "VID_" + ++taken + ".mp4");
		Camcorder.mp4(file, 176, 144, color);
		return add(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
	}

	private static File folder(String type) {
		File folder = Environment.getExternalStoragePublicDirectory(type);
		folder.mkdirs();
		return folder;
	}

	private static File add(ContentResolver resolver, Uri collection, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
		resolver.insert(collection, values);
		return file;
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
					int c = x instanceof Number && y instanceof Number
							? Long.compare(((Number) x).longValue(), ((Number) y).longValue())
							: String.valueOf(x).compareTo(String.valueOf(y));
					return c != 0 ? c : a.getAsInteger(BaseColumns._ID) - b.getAsInteger(BaseColumns._ID);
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
