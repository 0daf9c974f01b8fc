/*
 * Shows one dua collection as a list, ties each row to an mp3 name, and plays that audio or offers
 * to download it when the row is tapped. onCreate picks the name table from the "dua" extra,
 * builds the adapter from stored images, preferences and alarm states, then reads three text
 * columns per cursor row from getdetail. A tap goes to popupDownload, which plays a file already
 * on external storage or starts DownloadAudioFromURL for one file or for every missing file. A
 * finished single download is played from the shared field f. audioPlayer owns the one MediaPlayer
 * and the isPlaying flag that onBackPressed also reads.
 */
package mark.dhikurullah;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

public class DuaDetails extends Activity implements MyDeclaration {
	ListView dua_list_view;

	/**
	 * Audio base name for each list row, indexed by row position; "0" marks a row with no audio.
	 * Set in onCreate and read by taps and by getAllDuaURL.
	 */
	String[] audio_name;
	private String DownloadURL = "http://downloads.example/dua/";

	/**
	 * Target file of the latest tap. When a single download finishes, onPostExecute plays whatever
	 * path this holds at that moment.
	 */
	File f;

	// Upper bound of the user-selectable audio volume
	private final int MAX_VOLUME = 100;

	
	
	/**
	 * Filled from the cursor in onCreate, one entry per row, in the same order in all three lists;
	 * all three are passed to MyAdapter.
	 */
	ArrayList<String> transliteration = new ArrayList<String>();
	ArrayList<String> translation = new ArrayList<String>();
	ArrayList<String> authentic = new ArrayList<String>();
	
	
	/**
	 * Replaced by audioPlayer on each play and set to null there if playing fails.
	 */
	MediaPlayer mediaplayer = new MediaPlayer();
	/**
	 * True from a successful start until playback completes or fails; guards stop and release.
	 */
	boolean isPlaying = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downoad_duas_list);
		
		// Selects the name table. DuaIndex sends its list position plus one, so the value is 1 to
		// 6; any other value leaves audio_name null.
		int setAudio = getIntent().getExtras().getInt("dua");
		
		// Each entry's index matches its list row, so a "0" in the middle keeps later names
		// aligned with their rows, as at index 7 in case 3.
		switch (setAudio) {
		case 1:
			audio_name = "A.1.1.1,A.1.1.2,A.1.1.3,A.1.1.4".split(",");			
			break;

		case 2:
			audio_name = "A.16.11.1,A.16.11.2,A.16.11.3,A.16.11.4,A.16.11.5,A.16.11.6".split(",");	
			
			break;

		case 3:
			audio_name = "A.28.1.1,A.28.1.2,A.28.1.3,A.28.1.4,A.28.1.5,A.28.1.6,A.28.1.7,0,A.28.1.9,A.28.1.10,A.28.1.11,0,A.28.1.13".split(",");			
			break;

		case 4:
			audio_name = "A.29.1.1,A.29.1.2,A.29.1.3,A.29.1.4,A.29.1.5,A.29.1.6,A.29.1.7,A.29.1.8,A.29.1.9,A.29.1.10,A.29.1.12,A.29.1.13,A.29.1.14,A.29.1.15,A.29.1.16,A.29.1.17,A.29.1.18,A.29.1.19,A.29.1.20,A.29.1.21,A.29.1.22,A.29.1.23"
					.split(",");			
			break;

		case 5:
			audio_name = "A.129.1.1,0,A.129.1.3,A.129.1.4,A.129.1.5,A.129.1.6,0".split(",");			
			break;

		case 6:
			audio_name = "A.129.2.1,A.129.2.2,A.129.2.3,A.129.2.4,A.129.2.5,A.129.2.6,A.129.2.7,A.129.2.8,A.129.2.9,0,A.129.2.11,0,0".split(",");			
			break;

		}

		TextView title = (TextView) findViewById(R.id.title);
		if(HomeActivity.isTablet){
			title.setTextSize(25);
		}
		// Tabs pad the title on both sides, and the "/" that DuaIndex appends is removed for
		// display; setSelected(true) lets a marquee scroll if the layout asks for one.
		title.setText("\t\t\t\t\t\t\t"+getIntent().getExtras().getString("title").replace("/", "")+"\t\t\t\t\t\t\t\t\t");
		title.setSelected(true);
		dua_list_view = (ListView) findViewById(R.id.dua_list_view);

		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);

		dua_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes audio_name directly, so the table needs an entry for
				// every row.
				if (audio_name[position].equals("0")) {
					Toast.makeText(getApplicationContext(), "Sorry, Audio is not available", Toast.LENGTH_SHORT).show();
				} else {
					// Passes the raw title, trailing "/" included, as the audio folder name.
					popupDownload(getIntent().getExtras().getString("title"), audio_name[position] + ".mp3");
					
				}
			}
		});

		setAdapter(getIntent());


		DB myDB = null;
		Cursor c=null;
		try {
			myDB = new DB(getApplicationContext());
			myDB.createDatabase();
			myDB.open();
			// The title without "/" is the lookup key; each cursor row adds one entry to each of
			// the three lists.
			c = myDB.getdetail(getIntent().getExtras().getString("title").replace("/", ""));
			c.moveToFirst();
			while(!c.isAfterLast()) {
				transliteration.add(c.getString(c.getColumnIndex("TRANSLITERATION")));
				translation.add(c.getString(c.getColumnIndex("TRANSLATION")));
				authentic.add(c.getString(c.getColumnIndex("REPORTED_BY__ENGLISH_")));
				c.moveToNext();
			}
			}catch (Exception m) {
            System.out.print(m);
		}finally{
			c.close();
			myDB.close();
		}

	}

	/**
	 * Returns the absolute paths of all entries in the named folder under DownloadDuas.path on
	 * external storage, sorted as strings, so a name starting "10" comes before one starting "2".
	 * Returns an empty list when the folder is absent or not a directory. It reads no instance
	 * state, which is why DuaIndex can call it on a bare instance.
	 */
	public ArrayList<String> getSdcardImages(String folder) {
		ArrayList<String> f = new ArrayList<String>();
		File file = new File(Environment.getExternalStorageDirectory(), DownloadDuas.path + "/" + folder);
		if (file.isDirectory()) {
			File[] listFile = file.listFiles();
			for (int i = 0; i < listFile.length; i++) {
				f.add(listFile[i].getAbsolutePath());
			}
		}
		Collections.sort(f);
		return f;
	}

	/**
	 * Builds the list adapter from images in the "<title>Dua" and "<title>Reporter" folders, the
	 * two display preferences (both false when unset) and the set of row positions whose alarm is
	 * on.
	 */
	private void setAdapter(Intent i) {
		String title = i.getExtras().getString("title");
		String alarmDuaName = i.getExtras().getString("titlealarmname");

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DuaDetails.this);
		boolean needTransliteration = preferences.getBoolean("transliteration", false);
		boolean needTranslation = preferences.getBoolean("translation", false);

		TreeSet<Integer> alarmOnIndex = new TreeSet<Integer>();
		

		DB1 alarm_DB = null;
		Cursor c=null;
		try {
			alarm_DB = new DB1(getApplicationContext());
			alarm_DB.open();
			c = alarm_DB._getDuaDetailsAlarmStatus(alarmDuaName);
			c.moveToFirst();
			while(!c.isAfterLast()) {
				int status = c.getInt(c.getColumnIndex("isOn"));
				// Only rows whose isOn is 1 count. The TreeSet keeps positions sorted and drops
				// duplicates.
				if(status==1){
					alarmOnIndex.add(c.getInt(c.getColumnIndex("POSITION")));
				}
				c.moveToNext();
			}
			}catch (Exception m) {
            System.out.print(m);
		}finally{
			alarm_DB.close();
			c.close();
		}

		// With the title "MORNING DUA/", the image folders are "MORNING DUA/Dua" and "MORNING
		// DUA/Reporter" under DownloadDuas.path.
		dua_list_view.setAdapter(new MyAdapter(this, alarmDuaName, getSdcardImages(title + "Dua"), getSdcardImages(title + "Reporter"), transliteration, translation,authentic, false,
				needTransliteration, needTranslation, alarmOnIndex,audio_name));
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After playback completes, the listener has already released the player and cleared
		// isPlaying, so stop is skipped in that case.
		if(isPlaying){
		mediaplayer.stop();
		}
	}

	

	/**
	 * Plays the file if both the folder and the file exist, and otherwise offers a download. In
	 * every branch f ends up as the file's full path, which a single download writes to and then
	 * plays.
	 */
	private void popupDownload(String Foldername, String Filename) {

		

		f = new File(Environment.getExternalStorageDirectory() + DownloadDuas.rootpath + "/audio/" + Foldername);
		if (f.exists()) {
			

			f = new File(Environment.getExternalStorageDirectory() + DownloadDuas.rootpath + "/audio/" + Foldername + "/" + Filename);
			if (f.exists()) {

				try {
					// At volume 0 the log formula in audioPlayer gives a gain of 0, so playback is
					// refused and a hint is shown instead.
					if(WelComeActivity.setVolume==0){
						Settings.myToast("Please goto app settings and increase your audio volume", getApplicationContext(), Toast.LENGTH_LONG);
					}
					else{
					audioPlayer(f.getAbsolutePath());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				downloadChoice(DownloadURL + Filename, f.getAbsolutePath(), Foldername);
			}

		} else {			
			// A missing folder is created first so that the download has somewhere to write.
			f.mkdirs();
			f = new File(f, Filename);
			downloadChoice(DownloadURL + Filename, f.getAbsolutePath(), Foldername);
		}

	}

	/**
	 * The positive button fetches only the tapped file; the negative button fetches every missing
	 * file listed by getAllDuaURL. Either choice runs a new DownloadAudioFromURL.
	 */
	private void downloadChoice(final String url, final String sdPath, final String Foldername) {
		new AlertDialog.Builder(this).setTitle("DOWNLOAD").setMessage("Do you want to download?").setPositiveButton("Current Dua", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadAudioFromURL DF = new DownloadAudioFromURL(url, sdPath, false);
				DF.execute();
			}
		}).setNegativeButton("ALL Dua", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Paths come before "~" and URLs after it. Both comma lists are in the same order,
				// so index i in each describes the same file.
				String[] split_SDpath_audiourl = getAllDuaURL(Foldername).split("~");
				String[] sdpath_to_download = split_SDpath_audiourl[0].split(",");
				String[] audiourl = split_SDpath_audiourl[1].split(",");

				DownloadAudioFromURL DF = new DownloadAudioFromURL(sdpath_to_download, true, audiourl);
				DF.execute();
			}
		}).setIcon(R.drawable.icon_go).show();

	}

	/**
	 * Only files not yet on disk are listed, and no "0" placeholder. Example with A.1.1.2 missing:
	 * "<dir>/A.1.1.2.mp3~<DownloadURL>A.1.1.2.mp3".
	 */
	private String getAllDuaURL(String Foldername) {
		String url = "";
		String sdpath = "";

		File f = new File(Environment.getExternalStorageDirectory() + DownloadDuas.rootpath + "/audio/" + Foldername);
		// With the folder present, only files not yet on disk are listed. Without it, the folder
		// is created and every name other than "0" is listed.
		if (f.exists()) {			

			for (int i = 0; i < audio_name.length; i++) {
				f = new File(Environment.getExternalStorageDirectory() + DownloadDuas.rootpath + "/audio/" + Foldername + "/" + audio_name[i] + ".mp3");
				if (!f.exists() && !audio_name[i].equals("0")) {
					url = url + "," + DownloadURL + audio_name[i] + ".mp3";
					sdpath = sdpath + "," + f.getAbsolutePath();
				}
			}

		} else {
			f.mkdirs();
			for (int i = 0; i < audio_name.length; i++) {
				if (audio_name[i].equals("0"))
					continue;
				url = url + "," + DownloadURL + audio_name[i] + ".mp3";
				sdpath = sdpath + "," + f.getAbsolutePath()+"/"+audio_name[i] + ".mp3";
			}
		}

		// Each append adds a leading comma, so the first character is dropped from both lists.
		sdpath = sdpath.substring(1);
		url = url.substring(1);


		return sdpath + "~" + url;

	}

	/**
	 * Downloads one file, or several one after another, on a background thread while a horizontal
	 * progress dialog is shown. Afterwards it plays the single file or reports a failure.
	 */
	public class DownloadAudioFromURL extends AsyncTask<Void, Void, Void> {

		private ProgressDialog pDialog;
		private String url;
		private String path;
		private String[] Allpath;

		/**
		 * Chooses which fields apply: path and url when false, Allpath and AllDuaUrl when true.
		 */
		private boolean isAllDua = false;

		String[] AllDuaUrl;

		/**
		 * Cleared by any failed download; onPostExecute then shows a connection message.
		 */
		boolean isNetAvailable = true;

		public DownloadAudioFromURL(String url, String Path, boolean isAllDua) {
			pDialog = new ProgressDialog(DuaDetails.this);
			this.url = url;
			this.path = Path;
			this.isAllDua = isAllDua;
		}

		/**
		 * Path and alldownloadurl are parallel arrays: download i writes AllDuaUrl[i] to
		 * Allpath[i].
		 */
		public DownloadAudioFromURL(String[] Path, boolean isAllDua, String[] alldownloadurl) {
			pDialog = new ProgressDialog(DuaDetails.this);
			this.Allpath = Path;
			this.isAllDua = isAllDua;
			this.AllDuaUrl = alldownloadurl;
		}

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.pDialog.setMessage("Downloading Audio. Please wait...");
			pDialog.setIndeterminate(false);

			if (isAllDua) {
				// In batch mode, progress is the index of the file being fetched, so the maximum
				// follows the file count. A single download uses a maximum of 1.
				pDialog.setMax(AllDuaUrl.length + 1);
			} else {
				pDialog.setMax(1);
			}

			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			pDialog.setCancelable(true);

			pDialog.show();
		}

		protected Void doInBackground(Void... params) {

			if (isAllDua) {
				// Files are fetched in order. A failure on one file clears isNetAvailable, and the
				// loop goes on to the next file.
				for (int i = 0; i < AllDuaUrl.length; i++) {
					download(i, AllDuaUrl[i]);
				}
			} else {
				download(0, url);
			}

			pDialog.dismiss();
			return null;
		}

		private void download(int progressCompletion, String audiourl) {
			try {
				URL url = new URL(audiourl);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lengthOfFile = connection.getContentLength();

				// download the file

				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				// In batch mode the progress index is also the array index that picks the output
				// path.
				OutputStream output;
				if (isAllDua)
					output = new FileOutputStream(Allpath[progressCompletion]);
				else
					output = new FileOutputStream(path);
				byte data[] = new byte[1024];

				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					// total is a long, so total * 100 stays in range for large files. For example,
					// 256000 of 512000 bytes gives 50.
					total += count;
					// publishing the progress....
					if (isAllDua)
						onProgressUpdate(progressCompletion);
					else
						onProgressUpdate((int) ((total * 100) / lengthOfFile));
					
					
					output.write(data, 0, count);
				}
				
				if (isAllDua)
					onProgressUpdate(progressCompletion);
				pDialog.dismiss();

				// writing data to file
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				// Any exception for this one file lands here, including a missing network.
				Log.e("Error: ", e.getMessage());
				pDialog.dismiss();
				isNetAvailable = false;
			}

		}

		/**
		 * Updating progress bar
		 * */

		protected void onProgressUpdate(int progress) {
			// Takes an int, so it overloads AsyncTask's varargs onProgressUpdate; download calls
			// it directly with a percent or a file index.
			pDialog.setProgress(progress);
		}

		protected void onProgressUpdateforAllDua(int progress) {
			pDialog.setProgress(progress);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs once after every download has ended, so a single toast covers any number of
			// failed files.
			if (!isNetAvailable)
				Settings.myToast("Please Check your internet connection", getApplicationContext(), Toast.LENGTH_LONG);

			try {
				// Only a single download plays automatically, using the field f set by
				// popupDownload.
				if(!isAllDua){
					audioPlayer(f.getAbsolutePath());
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task still closes its dialog.
			pDialog.dismiss();
		}

	}

	
	/**
	 * Stops and releases any current clip, builds a new player for the path, and applies the
	 * user's volume. On any error mediaplayer becomes null and isPlaying false, and the null check
	 * rebuilds it on the next call.
	 */
	public void audioPlayer(String path) throws IOException{
	    //set up MediaPlayer   
	    try{
	    	
	    	// Stop and release happen only while isPlaying is true. After completion, the listener
	    	// has already released the old player.
	    	if (mediaplayer==null){
	    		mediaplayer = new MediaPlayer();    	
	    	}
	    	else{
	    		if(isPlaying){
	    		mediaplayer.stop();
	    		mediaplayer.release();
	    		}
	    	}
	        
	        // create returns a prepared player, so start can follow without a call to prepare.
	        mediaplayer = MediaPlayer.create(this, Uri.parse(path));
	        mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					// Releases this player when it finishes and clears isPlaying, so onBackPressed
					// and the next call skip stop.
					mediaplayer.stop();
			        mediaplayer.release();
			        isPlaying = false;
					
				}
			});
	        isPlaying = true;
	        
	        // volume percentage
            float volume = (float)
                    (1 - (Math.log(MAX_VOLUME - WelComeActivity.setVolume) / Math.log(MAX_VOLUME)));
           
            // The log curve turns setVolume into a gain. 50 gives 1 - log 50 / log 100, about
            // 0.15; 90 gives 0.5; 0 gives 0.
            mediaplayer.setVolume(volume, volume);
	        
	        mediaplayer.start();
	        
	    } catch(Exception e) {
	        mediaplayer = null;    
	        isPlaying = false;
	    } 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.action_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.action_settings:
	    	// Closes this screen, then reassigns the adapter of the static pager on
	    	// BaseSampleActivity.
	    	finish();
	    	BaseSampleActivity.mPager.setAdapter(BaseSampleActivity.mAdapter);
            return true;   
	    }
	    // Items other than settings are reported as not handled.
	    return false;
	}
	
	
}
