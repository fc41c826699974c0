package omg.games.app.lock.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records, for each hidden photo, its file name and the full path it had before it was hidden.
 */
public class HiddenPhotoIndex extends SQLiteOpenHelper {

	private static final String TABLE = "hidden_files";

	public HiddenPhotoIndex(Context context) {
		this(context, "hidden_photos.db");
	}

	protected HiddenPhotoIndex(Context context, String databaseName) {
		super(context, databaseName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A later entry under the same name replaces the earlier one.
	 */
	public void addEntry(String name, String path) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns null when the name is unknown.
	 */
	public String getOriginalPath(String name) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"path"}, "name=?",
				new String[]{name}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void remove(String name) {
		getWritableDatabase().delete(TABLE, "name=?", new String[]{name});
	}
}
