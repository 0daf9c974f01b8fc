/*
 * Fragment that lists six fixed dua titles. A tap opens DuaDetails with the 1-based position, the
 * title with a trailing "/", and an alarm name. Through checkedChangeListener it also schedules or
 * cancels a daily repeating broadcast to AlarmReceiver, keyed by the notification id, so an alarm
 * can later be found again and stopped.
 */
package mark.dhikurullah;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

public class DuaIndex extends Fragment implements NotifyCheckChanged{
	
	Context ctx;
	
	ArrayList<String> duaslist = new ArrayList<String>();
	/**
	 * Order matters: position plus one selects the audio table in DuaDetails, so these six titles
	 * line up with its cases 1 to 6.
	 */
	final String[] arrEnglish = new String[] { "WHEN WAKING UP", "MORNING DUA", "BEFORE GOING TO SLEEP", "AFTER SALAM", "FORGIVENESS AND REPENTANCE", "REMEMBRANCE AND GLORIFICATION OF ALLAH"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		View v = inflater.inflate(R.layout.duaslist, container, false);
		ctx = v.getContext();
		Bundle bundle = getArguments();
		// newInstance always sets a bundle, so the list is built for every instance made through
		// it.
		if (bundle != null) { 
			ListView dua_list_view = (ListView) v.findViewById(R.id.dua_list_view);
			
			DuaDetails getpath = new DuaDetails();
			// The index images come from the "Dua Index" folder through getSdcardImages, which
			// needs no activity state.
			dua_list_view.setAdapter(new MyAdapter(this, arrEnglish, getpath.getSdcardImages("Dua Index"), true, getFragmentManager()));
		    
		    dua_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(ctx, DuaDetails.class);
					i.putExtra("dua", position+1);
					// DuaDetails strips the trailing "/" for display and lookup, but keeps it in
					// the audio folder name.
					i.putExtra("title", arrEnglish[position]+"/");
					// Positions beyond the end of WelComeActivity.DuasIndex fall back to "other"
					// as the alarm name.
					if(position < WelComeActivity.DuasIndex.length){
						i.putExtra("titlealarmname",WelComeActivity.DuasIndex[position]);
					}else{
						i.putExtra("titlealarmname","other");
					}
					startActivity(i);					
				}
			});
		}
		
		return v;
	}
	
	
	public static DuaIndex newInstance(String text) {

		DuaIndex f = new DuaIndex();
        Bundle b = new Bundle();

        // The bundle is empty; its presence alone lets onCreateView build the list.
        f.setArguments(b);

        return f;
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public void checkedChangeListener(int NotifyID, int hour, int min, boolean isOnAlarm, String indexDuaName, String dirAudioFolderName) {
		// Turning an alarm on schedules it, and turning it off cancels it by the same NotifyID.
		if (isOnAlarm) {
			setAlarm(NotifyID, true, ctx, hour, min, indexDuaName, dirAudioFolderName);
			
		} else {
			stopAlarm(NotifyID);
		}
		
	}
	
	private void setAlarm(int NotifyID, boolean isNightMode, Context ctx, int hour, int min, String indexDuaName, String dirAudioFolderName) {
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.putExtra("notification", NotifyID);
		intent.putExtra("isNightMode", isNightMode);
		intent.putExtra("duaindexname", indexDuaName);
		intent.putExtra("dirAudioFolderName", dirAudioFolderName);
		intent.putExtra("isIndexDua", true);
		// NotifyID is the request code, so each id has its own pending intent. FLAG_UPDATE_CURRENT
		// replaces the extras of an existing one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, NotifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The alarm is set for the next hour:min:00, today or else tomorrow, with the milliseconds
		// kept from the current time. It then repeats daily.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);

		calendar.set(Calendar.SECOND, 00);
		if (calendar.getTimeInMillis() <= System.currentTimeMillis())
			calendar.add(Calendar.DATE, 1);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

	}

	private void stopAlarm(int req) {
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		// Intent matching ignores extras, so an intent with the same receiver class and request
		// code finds the pending intent that setAlarm registered.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, req, intent, 0);
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	

}
