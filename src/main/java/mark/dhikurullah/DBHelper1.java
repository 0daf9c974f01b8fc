/*
 * Opens the "TextSizeVoice1" SQLite database at version 33, with a notification table of reminder,
 * message and date rows and a userprofile table of profile names. Inserts open, write and close
 * their own handle. Queries return a cursor from a handle left open, and the latest cursor is also
 * kept in cur.
 */
package mark.dhikurullah;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper1 extends SQLiteOpenHelper {
	/**
	 * Holds the cursor from the most recent query.
	 */
	Cursor cur;
	static String dbname = "TextSizeVoice1";
	String notificationtable = "notification";
	String reminder = "displayreminder";
	String message = "displaymessage";
	String date = "todaydate";

	String insertuserdata = "userprofile";
	String profile = "profile";

	public static final String KEY_ROWID = "_id";

	public DBHelper1(Context context) {
		super(context, dbname, null, 33);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table and column names are quoted, and every column is NOT NULL.
		String tablecreate2 = "create table '" + notificationtable
				+ "' ('displayreminder' text not null,'displaymessage' text not null,'todaydate' text not null)";
		db.execSQL(tablecreate2);

		String tablecreate3 = "create table '" + insertuserdata
				+ "' ('profile' text not null)";
		db.execSQL(tablecreate3);

	}

	/**
	 * Any version change drops both tables, so stored rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + notificationtable);
		db.execSQL("DROP TABLE IF EXISTS " + insertuserdata);
		onCreate(db);
	}

	void insertuserprofile(String profilename) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(profile, profilename);
		// profile is passed as the null-column hack for inserts with no values.
		db.insert(insertuserdata, profile, cv);
		db.close();
	}

	Cursor getuserdata() {
		SQLiteDatabase sql = this.getWritableDatabase();
		cur = sql.rawQuery("SELECT *  from " + insertuserdata, null);

		return cur;
	}

	/**
	 * Finds rows where the date, reminder and message all match exactly.
	 */
	Cursor GetNotification(String todaydate, String reminder, String notimsg) {
		SQLiteDatabase sql = this.getReadableDatabase();
		cur = sql.rawQuery(
				"select * from notification where todaydate=?"
						+ " and displayreminder=?"
						+ " and displaymessage=?",
				new String[] { String.valueOf(todaydate),
						String.valueOf(reminder), String.valueOf(notimsg) });
		return cur;
	}

	public void DeleteNotification() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Null selection arguments delete every notification row.
		db.delete(notificationtable, null, null);

	}

	void InsertNotification(String insertreminder, String insertmessage,
			String tdydate) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(reminder, insertreminder);
		cv.put(message, insertmessage);
		cv.put(date, tdydate);
		db.insert(notificationtable, reminder, cv);
		db.close();

	}
}
