/*
 * At boot, seeds the default home-dua alarm rows if none exist, reads each row's interval and
 * status, and reschedules every enabled alarm through HomeActivity.Set_update_Alarm. Each alarm
 * gets a fixed request id and a raw sound matched by its position.
 */
package mark.dhikurullah;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			ArrayList<Map<String, Integer>> listmap = new ArrayList<Map<String, Integer>>();

			DB1 alarm_DB = new DB1(
					context.getApplicationContext());
			alarm_DB.open();
			Cursor c = alarm_DB._getDuaHomeAlarmStatus();

			// First run only: the first home dua starts with interval "30" and status "1", and
			// every other one gets "5" and "-1".
			if (c.getCount() == 0) {
				for (int i = 0; i < WelComeActivity.DuasHome.length; i++) {
					if (i == 0)
						alarm_DB._insertDefault(WelComeActivity.DuasHome[i],
								"30", "1");
					else
						alarm_DB._insertDefault(WelComeActivity.DuasHome[i],
								"5", "-1");
				}
			}

			c.close();
			// Queried again so the rows just seeded are read.
			c = alarm_DB._getDuaHomeAlarmStatus();

			c.moveToFirst();

			while (!c.isAfterLast()) {

				HashMap<String, Integer> map = new HashMap<String, Integer>();

				map.put("INTERVAL", c.getInt(c.getColumnIndex("INTERVAL")));
				map.put("STATUS", c.getInt(c.getColumnIndex("STATUS")));

				listmap.add(map);
				c.moveToNext();
			}
			c.close();
			alarm_DB.close();

			HomeActivity setMode = new HomeActivity();
			int[] ID = { 111, 222, 333, 444, 555, 666 };

			int[] sound = { R.raw.astagfirullaah, R.raw.astagfirullaahwaathoobu,
					R.raw.subhanallah, R.raw.lailahaillallah,
					R.raw.alhamdulillaah, R.raw.allahuakbar };

			// Needs at least six cursor rows; row j is paired by position with ID[j] and sound[j].
			for (int j = 0; j < 6; j++) {
				if (listmap.get(j).get("STATUS") == 1) {
					// The interval is shifted by the row index, for example interval 30 at j = 2
					// gives 28.
					int getLogicMin = listmap.get(j).get("INTERVAL") - j;
					setMode.Set_update_Alarm(ID[j], getLogicMin, listmap
							.get(j).get("INTERVAL"), sound[j], j+1,
							PendingIntent.FLAG_UPDATE_CURRENT,context.getApplicationContext());
				}
			}
		}
	}
}
