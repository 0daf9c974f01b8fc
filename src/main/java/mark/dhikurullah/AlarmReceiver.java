/*
 * Plays an alarm sound when an alarm broadcast arrives, but only in normal ringer mode and when no
 * call is active. Alarms for a dua index read a playlist from the database and the audio folder on
 * external storage, then play the files one after another. Other alarms are skipped inside the
 * night-mode window. Playback starts on a new thread. The static isPlaying and onStack fields,
 * shared by every receiver instance, keep alarms from overlapping: while a sound plays, one
 * waiting request sleeps and then plays, and any further request is dropped.
 */
package mark.dhikurullah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Top of the log volume scale; the preference "myvolume" is read on this same 0 to 100 scale.
	 */
	private final int MAX_VOLUME = 100;
	/**
	 * Shared by all instances: set to true as playback starts, and cleared on completion, on the
	 * last playlist entry, or on failure.
	 */
	private static boolean isPlaying = false;
	/**
	 * Counts the tone threads now inside the runnable; each run adds one and its finally block
	 * takes one away.
	 */
	private static int onStack = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(AlarmReceiver.class.getSimpleName(),
				"Got Broadcast message " + new Date());
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Only RINGER_MODE_NORMAL leads to playback; silent and vibrate modes just log.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			Log.i("MyApp", "Silent mode");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.i("MyApp", "Vibrate mode");
			break;
		case AudioManager.RINGER_MODE_NORMAL:

			/********* if mobile in call then dont play the alarm *************/

			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			int callState = manager.getCallState();

			// Any non-idle call state, ringing or off-hook, drops the alarm with no sound.
			if (callState != TelephonyManager.CALL_STATE_IDLE) {

			} else {

				// The intent must carry extras; "sound" is a raw resource id that
				// MediaPlayer.create uses later.
				final int sound = intent.getExtras().getInt("sound");
				final int notification = intent.getExtras().getInt(
						"notification");
				final boolean isIndexDua = intent.getExtras().getBoolean(
						"isIndexDua");

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);

				// Dua-index alarms never pass through the night-mode check.
				if (isIndexDua) {

					String DBDuaName = intent.getExtras().getString(
							"duaindexname");
					String dirAudioPath = intent.getExtras().getString(
							"dirAudioFolderName");

					ArrayList<String> listFile = audioPathsForIndexPlay(
							context, DBDuaName, dirAudioPath);

					System.out.print(listFile);
					playmyTone(context, sound, notification, true, listFile);

				} else {
					/******************** night mode check ************************************/

					boolean isNightModeON = sharedPreferences.getBoolean(
							"nightmode", false);

					if (isNightModeON) {

						// Defaults give a night window from 21:00 to 06:00.
						int fromNightMode = sharedPreferences.getInt(
								"fromNightmode", 21);
						int toNightMode = sharedPreferences.getInt(
								"toNightmode", 6);
						// Inside the night window nothing is played and the alarm is dropped.
						if (NeedStopNightAlarm(fromNightMode, toNightMode)) {

						} else {
							playmyTone(context, sound, notification, false,
									null);
						}
					} else {
						// normal audio play
						playmyTone(context, sound, notification, false, null);
					}
				}
			}

		}

	}

	/**
	 * Marks isPlaying before the player exists, so a concurrent tone thread sees playback as busy;
	 * any failure clears the flag and is rethrown as IOException.
	 */
	private void audioPlayer(Context ctx, int sound) throws IOException {
		// set up MediaPlayer
		try {
			isPlaying = true;

			// MediaPlayer.create returns null when the resource cannot be prepared; the resulting
			// exception is caught below, clears isPlaying and is passed on to the caller.
			MediaPlayer mediaplayer = MediaPlayer.create(ctx, sound);
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					mediaplayer.stop();
					mediaplayer.release();
					isPlaying = false;
				}
			});

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			int setVolume = sharedPreferences.getInt("myvolume", 70);

			// Maps the linear setting onto a log curve: the default 70 gives 1 - ln(30)/ln(100) ≈
			// 1 - 3.401/4.605 ≈ 0.26, while 0 gives 0 and 99 gives 1.
			float volume = (float) (1 - (Math.log(MAX_VOLUME - setVolume) / Math
					.log(MAX_VOLUME)));

			mediaplayer.setVolume(volume, volume);
			mediaplayer.start();
		} catch (Exception e) {
			isPlaying = false;
			throw new IOException(e);
		}

	}

	/**
	 * Runs on a new thread so the sleep below never blocks onReceive.
	 */
	private void playmyTone(final Context ctx, final int sound,
			final int notification, final boolean isDuaIndex,
			final ArrayList<String> listFile) {
		final Runnable runn = new Runnable() {

			@Override
			public void run() {
				try {
					onStack++;

					// Trace with nothing playing: onStack goes to 1, the tone starts, and finally
					// sets it back to 0. If a second alarm comes during playback, it sleeps with
					// onStack at 1, and a third arriving during that sleep sees 2 and returns.
					if (!isPlaying) {
						if (onStack > 1) {
							Log.e("Alrm:", "onStack a" + onStack
									+ " :return called : IF");
							return;
						}

						if (isDuaIndex)
							initializeMediaDuaIndexPlay(ctx, listFile);
						else
							audioPlayer(ctx, sound);
						Log.e("Alrm:", "Audio Played well : IF");
						return;
					} else {
						if (onStack > 1) {
							Log.e("Alrm:", "onStack a" + onStack
									+ " :return called ELSE");
							return;
						}

						// something is already playing: wait before playing
						SystemClock.sleep(MyDeclaration.ADD_30_SECONDS);
						if (isDuaIndex)
							initializeMediaDuaIndexPlay(ctx, listFile);
						else
							audioPlayer(ctx, sound);
						Log.e("Alrm:", "Audio Played well : ELSE");
						return;
					}

				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Alrm:", e + " Bow");
				} finally {
					// The guard keeps the counter from going below zero.
					if (onStack > 0) {
						onStack--;
					}
				}
			}
		};

		Thread n = new Thread(runn);
		n.start();
	}

	/**
	 * The new player only fills the parameter; audioPlayerIndexDua releases it before it creates
	 * the first real player.
	 */
	private void initializeMediaDuaIndexPlay(final Context ctx,
			final ArrayList<String> listAudioFiles) {
		isPlaying = true;
		MediaPlayer mediaplayer = new MediaPlayer();

		try {

			// An empty list makes get(0) throw inside audioPlayerIndexDua, which catches it and
			// clears isPlaying, so nothing plays.
			audioPlayerIndexDua(0, ctx, listAudioFiles, mediaplayer);

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Releases the player handed in, then plays entry playIndex; each completion starts the next
	 * entry with the completed player, and the last one releases its player and clears isPlaying.
	 */
	private void audioPlayerIndexDua(final int playIndex, final Context ctx,
			final ArrayList<String> listAudioFiles, MediaPlayer mediaplayer)
			throws IOException {

		try {
			mediaplayer.release();

			// Each entry is a file path parsed as a Uri; if create returns null, the NPE lands in
			// the catch below, which clears isPlaying and ends the chain.
			final MediaPlayer mp = MediaPlayer.create(ctx,
					Uri.parse(listAudioFiles.get(playIndex)));
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					try {
						// Example: with 3 entries, completing index 0 or 1 moves to the next
						// entry, and completing index 2 stops and releases.
						if ((listAudioFiles.size() - 1) > playIndex)
							audioPlayerIndexDua(playIndex + 1, ctx,
									listAudioFiles, mediaplayer);
						else {
							mediaplayer.stop();
							mediaplayer.release();
							isPlaying = false;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			int setVolume = sharedPreferences.getInt("myvolume", 70);

			// Same log volume mapping as audioPlayer, read again for each entry.
			float volume = (float) (1 - (Math.log(MAX_VOLUME - setVolume) / Math
					.log(MAX_VOLUME)));

			mp.setVolume(volume, volume);
			mp.start();
		} catch (Exception e) {

			isPlaying = false;
		}

	}

	/**
	 * Example: from 21 to 6 wraps past midnight, so hours 21 to 23 and 0 to 5 stop and 6 plays.
	 * From 13 to 15 stops only at 13 and 14. Equal hours never stop.
	 */
	public boolean NeedStopNightAlarm(int fromHour, int toHour) {
		boolean stopAlarm = false;

		int CurrentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		if (fromHour > toHour) {
			if (CurrentHour >= fromHour || CurrentHour < toHour)
				stopAlarm = true;
		} else {

			if (CurrentHour >= fromHour && CurrentHour < toHour)
				stopAlarm = true;
		}

		return stopAlarm;
	}

	/**
	 * Returns the full paths of the files ("<dir>/<AUDIONAME>.mp3") in cursor order, keeping only
	 * rows with isOn == 1 whose file exists in the audio directory.
	 */
	private ArrayList<String> audioPathsForIndexPlay(Context ctx,
			String DBDuaName, String dirAudioPath) {

		ArrayList<String> listAudioFiles = new ArrayList<String>();

		// The folder is external storage, then rootpath, then /audio/, then the folder name from
		// the intent.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ DownloadDuas.rootpath + "/audio/" + dirAudioPath);

		File[] contents = dir.listFiles();
		ArrayList<String> filesName = new ArrayList<String>();
		// If the folder is missing, listFiles returns null, so no row passes the filter and the
		// list stays empty.
		for (File audio : contents == null ? new File[0] : contents) {
			filesName.add(audio.getName());
		}

		DB1 alarm_DB = new DB1(ctx);
		alarm_DB.open();
		Cursor c = alarm_DB._getDuaDetailsAlarmStatus(DBDuaName);

		c.moveToFirst();
		String audioName;

		while (!c.isAfterLast()) {
			audioName = c.getString(c.getColumnIndex("AUDIONAME")) + ".mp3";

			// A row counts only if it is switched on and the file is on disk; names are compared
			// exactly, with the ".mp3" suffix added.
			if (c.getInt(c.getColumnIndex("isOn")) == 1
					&& filesName.contains(audioName)) {
				listAudioFiles.add(dir + "/" + audioName);
			}

			c.moveToNext();
		}
		c.close();
		alarm_DB.close();

		return listAudioFiles;
	}

}
