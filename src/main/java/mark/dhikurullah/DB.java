package mark.dhikurullah;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The dua texts that DuaDetails shows. They ship as the asset "dua.db", which createDatabase copies
 * into the app's databases on first use.
 */
public class DB {

	private static final String DATABASE_NAME = "dua.db";
	private Context ctx;
	private SQLiteDatabase db;

	public DB(Context ctx) {
		this.ctx = ctx;
	}

	public void createDatabase() throws IOException {
		File dbFile = ctx.getDatabasePath(DATABASE_NAME);
		if (dbFile.exists())
			return;
		dbFile.getParentFile().mkdirs();
		InputStream mInput = ctx.getAssets().open(DATABASE_NAME);
		OutputStream mOutput = new FileOutputStream(dbFile);
		byte[] mBuffer = new byte[1024];
		int mLength;
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.close();
		mInput.close();
	}

	public DB open() {
		db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		return this;
	}

	/**
	 * The texts of one dua group (its title as in DuaIndex.arrEnglish), in list order.
	 */
	public Cursor getdetail(String title) {
		return db.rawQuery("SELECT TRANSLITERATION,TRANSLATION,REPORTED_BY__ENGLISH_ FROM dua WHERE TITLE=? ORDER BY _id",
				new String[] { title });
	}

	public void close() {
		db.close();
	}
}
