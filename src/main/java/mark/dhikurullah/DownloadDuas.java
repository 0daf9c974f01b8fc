/*
 * Background task that unzips the bundled dhikrullah raw resource into rootpath on external
 * storage, then opens MainActivity and finishes the calling activity. AlarmReceiver builds its
 * audio folder path from the static rootpath.
 */
package mark.dhikurullah;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

public class DownloadDuas extends AsyncTask<String, Void, Void> {

	public static String rootpath = "/.ddhikrullah";
	public static String path = rootpath + "/Dhikrullah";

	Activity activity;

	public DownloadDuas(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... aurl) {
		// The zip source is an android.resource URI string with a fixed package name and the raw
		// resource id.
		String zipFile = "android.resource://com.mark.asthagfirullah/" + R.raw.dhikrullah;

		String unzipLocation = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + rootpath + "/";

		DecompressZip d = new DecompressZip(zipFile, unzipLocation,
				activity.getApplicationContext());
		d.unzip();
		// Reached only after unzip returns.
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
		return null;
	}

}
