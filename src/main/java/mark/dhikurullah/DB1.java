/*
 * Opens the "Asthagfirullah" SQLite database. The Alarm table holds the interval and status of
 * each home dua and the hour and minute of each index dua. The duadetails table holds each dua's
 * sub-entries with an on flag, a position and an audio file name. open() must come first, because
 * every query and write uses the db field it sets, and close() closes that handle.
 */
package mark.dhikurullah;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DB1 extends SQLiteOpenHelper {

	/**
	 * Stays null until open() runs.
	 */
	SQLiteDatabase db;
	public static final String DATABASE_NAME = "Asthagfirullah";
	private static final String TABLE_NAME = "Alarm";
	private static final String TABLE_DUADETAILS = "duadetails";
	private static final int DATABASE_VERSION = 1;

	public DB1(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Drops both tables before creating them, so the same method can rebuild from scratch.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DUADETAILS);
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + "ID"
				+ " INTEGER PRIMARY KEY, " + "DUA" + " VARCHAR(20),"
				+ "INTERVAL" + " INT(3)," + "STATUS" + " INT(20),"
				+ "STARTTIME" + " VARCHAR(10)," + "DuaIndexHour" + " INT(3),"
				+ "DuaIndexMin" + " INT(3)" + ")";

		db.execSQL(CREATE_TABLE);

		String CREATE_TABLE_DUADETAILS = "CREATE TABLE " + TABLE_DUADETAILS
				+ "(" + "ID" + " INTEGER PRIMARY KEY, " + "DUA"
				+ " VARCHAR(20), " + "SUBDUA" + " VARCHAR(20)," + "isOn"
				+ " INT(3)," + "POSITION" + " INT(3)," + "AUDIONAME" + " TEXT"
				+ ")";

		db.execSQL(CREATE_TABLE_DUADETAILS);
	}

	/**
	 * An upgrade rebuilds the empty tables through onCreate, so all stored rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public DB1 open() throws SQLException {

		db = this.getWritableDatabase();
		return this;

	}

	public void close() {

		db.close();

	}

	public void _insertDefault(String dua, String interval, String status) {

		ContentValues values = new ContentValues();
		values.put("DUA", dua);

		values.put("INTERVAL", interval);

		values.put("STATUS", status);

		db.insert(TABLE_NAME, null, values);
	}

	public void _insertDefaultForDuaIndex(String dua, String Hour, String Min,
			String status) {

		ContentValues values = new ContentValues();
		values.put("DUA", dua);

		values.put("DuaIndexHour", Hour);

		values.put("STATUS", status);

		values.put("DuaIndexMin", Min);

		db.insert(TABLE_NAME, null, values);
	}

	public void _insertForDuaDetails(String dua, int indexPosition, int status,
			String audioFiles) {

		ContentValues values = new ContentValues();
		values.put("DUA", dua);

		values.put("isOn", status);

		values.put("POSITION", indexPosition);

		values.put("AUDIONAME", audioFiles);

		db.insert(TABLE_DUADETAILS, null, values);
	}

	/**
	 * Builds an IN list from DuasHome, for example names A and B become 'A','B'; the trailing
	 * comma is then deleted.
	 */
	public Cursor _getDuaHomeAlarmStatus() {
		StringBuilder nameBuilder = new StringBuilder();

		for (String n : WelComeActivity.DuasHome) {
			// Append strings in the format: 'some_name',
			// Also escape any existing quotes
			nameBuilder.append("'").append(n.replace("'", "\\'")).append("',");
		}

		nameBuilder.deleteCharAt(nameBuilder.length() - 1);

		String DuaList = nameBuilder.toString();

		// Returns only INTERVAL and STATUS, one row for each matching DUA.
		String query = "SELECT INTERVAL,STATUS FROM " + TABLE_NAME
				+ " WHERE DUA in (" + DuaList + ")";

		return db.rawQuery(query, null);
	}

	public Cursor _getDuaIndexAlarmStatus() {
		StringBuilder nameBuilder = new StringBuilder();

		for (String n : WelComeActivity.DuasIndex) {
			nameBuilder.append("'").append(n.replace("'", "\\'")).append("',");
		}

		nameBuilder.deleteCharAt(nameBuilder.length() - 1);

		String DuaList = nameBuilder.toString();

		String query = "SELECT DuaIndexHour,DuaIndexMin,STATUS FROM "
				+ TABLE_NAME + " WHERE DUA in (" + DuaList + ")";

		return db.rawQuery(query, null);
	}

	/**
	 * DUA is bound as a parameter; every column including AUDIONAME is returned.
	 */
	public Cursor _getDuaDetailsAlarmStatus(String DUA) {

		String query = "SELECT DUA,SUBDUA,isOn,POSITION,AUDIONAME FROM "
				+ TABLE_DUADETAILS + " WHERE DUA =?";

		return db.rawQuery(query, new String[] { String.valueOf(DUA) });
	}

	/**
	 * Same filter narrowed to one POSITION, which is joined into the SQL as text, and without the
	 * AUDIONAME column.
	 */
	public Cursor _getDuaDetailsAlarmStatus(String DUA, int index) {

		String query = "SELECT DUA,SUBDUA,isOn,POSITION FROM "
				+ TABLE_DUADETAILS + " WHERE DUA =?"
				+" and POSITION" + "="+index;

		return db.rawQuery(query, new String[] { String.valueOf(DUA) });
	}

	/**
	 * Changes the single row whose ID matches.
	 */
	public void _updateAlarm(int ID, int interval, int status) {

		ContentValues values = new ContentValues();

		values.put("INTERVAL", interval);

		values.put("STATUS", status);

		db.update(TABLE_NAME, values, "ID=" + ID, null);
	}

	/**
	 * Updates every Alarm row with this DUA name.
	 */
	public void _updateAlarmDuaIndex(String DUA, int DuaIndexHour, int min,
			int status) {

		ContentValues values = new ContentValues();

		values.put("DuaIndexHour", DuaIndexHour);

		values.put("DuaIndexMin", min);

		values.put("STATUS", status);

		db.update(TABLE_NAME, values, "DUA=?",
				new String[] { String.valueOf(DUA) });
	}

	/**
	 * DUA is written back with the value it is matched on, so only isOn and AUDIONAME really
	 * change.
	 */
	public void _updateAlarmDuaDetails(String DUA, int duaSubIndex, int status,
			String audioFile) {

		ContentValues values = new ContentValues();

		values.put("DUA", DUA);

		values.put("isOn", status);

		values.put("AUDIONAME", audioFile);

		// Matches the row of this DUA at that position.
		db.update(TABLE_DUADETAILS, values, "DUA=? and POSITION=" + "'" + duaSubIndex
				+ "'", new String[] { DUA });
	}

	/**
	 * Copies the asset "alarmdb" to outFileName in 1024-byte chunks.
	 */
	private void copyDataBase(Context ctx) throws IOException {

		// Open your local db as the input stream

		InputStream mInput = ctx.getAssets().open("alarmdb");

		// Target path of the copy

		String outFileName = ContentResolver.SCHEME_ANDROID_RESOURCE
				+ "://"
				+ ctx.getPackageName()
				+ "/raw/"
				+ "alarmdb";

		// Open the target as the output stream

		OutputStream mOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile

		byte[] mBuffer = new byte[1024];

		int mLength;

		// read returns -1 at the end of the stream, which ends the loop.
		while ((mLength = mInput.read(mBuffer)) > 0) {

			mOutput.write(mBuffer, 0, mLength);
		}

		// Close the streams

		mOutput.flush();

		mOutput.close();

		mInput.close();

	}

}
