/*
 * Shows six reminder rows. Each row has a switch and five interval buttons, and the user's choices
 * become repeating AlarmManager broadcasts to AlarmReceiver, with each row's interval and on/off
 * status saved through DB1. Button clicks run through onClick into _resetAllButton, and switch
 * changes run through onCheckedChanged into setMyToggle. Both schedule through Set_update_Alarm,
 * which asks getDelayTime for the first slot minute after now and passes it to startAlarm. Row r
 * uses request code r for its PendingIntent, so stopAlarm(r) cancels only that row's alarm. The
 * shared isOnCreate flag and checked_button array let onCreateView restore saved state without
 * rescheduling, and the header images play clips through one static MediaPlayer.
 */
package mark.dhikurullah;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeActivity extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MyDeclaration {

	/**
	 * Context of the inflated view, set in onCreateView; alarms, DB1 access and playback all
	 * depend on it being set first.
	 */
	Context ctx;
	/**
	 * Filled in onCreateView from BUTTON_A to BUTTON_F; the startup red marking treats indices 0
	 * to 4 as the 5, 15, 30, 45 and 60 minute buttons.
	 */
	Button[] row1Buttons = new Button[5],
			row2Buttons = new Button[5],
			row3Buttons = new Button[5],
			row4Buttons = new Button[5],
			row5Buttons = new Button[5],
			row6Buttons = new Button[5];

	/**
	 * Top of the scale onto which playme maps WelComeActivity.setVolume.
	 */
	private final int MAX_VOLUME = 100;
	MySwitch[] toggle = new MySwitch[6];

	private ArrayList<Button[]> buttonRows = new ArrayList<Button[]>();
	/**
	 * Selected interval in minutes for each row, index 0 to 5; 0 means none chosen, and turning
	 * that row's switch on then picks 5.
	 */
	int[] checked_button = new int[6];
	/**
	 * While true, setMyToggle only recolours buttons and skips scheduling and DB writes;
	 * setMyToggle clears it on every call.
	 */
	private boolean isOnCreate = true;
	private static MediaPlayer mediaplayer;
	public static boolean isTablet;
	ArrayList<String> homeduaArabic = new ArrayList<String>();
	/**
	 * True from the start of a clip until its completion listener runs; playme stops and releases
	 * the old player only while this is set.
	 */
	boolean isPlaying = false;

	/**
	 * Each case follows one pattern for its row. If the switch goes on with no interval chosen, it
	 * defaults to 5 and marks the first button. It then derives the row's slot minute and lets
	 * setMyToggle schedule or cancel. Example: row 4 at 15 gives slot minute 12, request code 4
	 * and notification ID 444.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {

		switch (button.getId()) {

		case R.id.switch1:

			if (checked_button[0] == 0 && isChecked) {

				checked_button[0] = 5;
				_resetAllButton(row1Buttons[0], row1Buttons, 0, true, 0, 0, 0, 0);
			}

			// setMyToggle finds the button to colour by comparing its label with this string, so
			// labels have to read exactly 5, 15, 30, 45 or 60.
			String txt = Integer.toString(checked_button[0]);

			int logic_min1=0;
			// Row offsets step back one minute per row for rows 2 to 6 (row 2 uses interval-1, row
			// 6 uses interval-5), so the rows fire on different minutes. A 60 interval has no case
			// here and falls to the default, the row's minute for 60 as its button uses.
			switch (checked_button[0]) {
				case 5:
					logic_min1=5;
				break;
				case 15:
					logic_min1=15;
					break;
				case 30:
					logic_min1=30;
					break;
				case 45:
					logic_min1=45;
					break;
				default:
					logic_min1=60;
					break;
			}
			setMyToggle(row1Buttons, txt, isChecked, 1, 111, logic_min1,checked_button[0], R.raw.astagfirullaah);

			break;
		case R.id.switch2:

			if (checked_button[1] == 0 && isChecked) {
				checked_button[1] = 5;
				_resetAllButton(row2Buttons[0], row2Buttons, 1, true, 0, 0, 0, 0);
			}

			txt = Integer.toString(checked_button[1]);

			int logic_min2=0;
			switch (checked_button[1]) {
				case 5:
					logic_min2=4;
					break;
				case 15:
					logic_min2=14;
					break;
				case 30:
					logic_min2=29;
					break;
				case 45:
					logic_min2=44;
					break;
				default:
					logic_min2=59;
					break;
			}

			setMyToggle(row2Buttons, txt, isChecked, 2, 222, logic_min2,checked_button[1], R.raw.astagfirullaahwaathoobu);
			break;
		case R.id.switch3:

			if (checked_button[2] == 0 && isChecked) {
				checked_button[2] = 5;
				_resetAllButton(row3Buttons[0], row3Buttons, 2, true, 0, 0, 0, 0);
			}
			txt = Integer.toString(checked_button[2]);

			int logic_min3=0;
			switch (checked_button[2]) {
				case 5:
					logic_min3=3;
					break;
				case 15:
					logic_min3=13;
					break;
				case 30:
					logic_min3=28;
					break;
				case 45:
					logic_min3=43;
					break;
				default:
					logic_min3=58;
					break;
			}

			setMyToggle(row3Buttons, txt, isChecked, 3, 333, logic_min3,checked_button[2], R.raw.subhanallah);
			break;
		case R.id.switch4:

			if (checked_button[3] == 0 && isChecked) {
				checked_button[3] = 5;
				_resetAllButton(row4Buttons[0], row4Buttons, 3, true, 0, 0, 0, 0);
			}

			txt = Integer.toString(checked_button[3]);

			int logic_min4=0;
			switch (checked_button[3]) {
				case 5:
					logic_min4=2;
					break;
				case 15:
					logic_min4=12;
					break;
				case 30:
					logic_min4=27;
					break;
				case 45:
					logic_min4=42;
					break;
				default:
					logic_min4=57;
					break;
			}

			setMyToggle(row4Buttons, txt, isChecked, 4, 444, logic_min4,checked_button[3], R.raw.lailahaillallah);
			break;
		case R.id.switch5:

			if (checked_button[4] == 0 && isChecked) {
				checked_button[4] = 5;
				_resetAllButton(row5Buttons[0], row5Buttons, 4, true, 0, 0, 0, 0);
			}

			txt = Integer.toString(checked_button[4]);


			int logic_min5=0;
			switch (checked_button[4]) {
				case 5:
					logic_min5=1;
					break;
				case 15:
					logic_min5=11;
					break;
				case 30:
					logic_min5=26;
					break;
				case 45:
					logic_min5=41;
					break;
				default:
					logic_min5=56;
					break;
			}

			setMyToggle(row5Buttons, txt, isChecked, 5, 555, logic_min5,checked_button[4], R.raw.alhamdulillaah);

			break;
		case R.id.switch6:

			if (checked_button[5] == 0 && isChecked) {
				checked_button[5] = 5;
				_resetAllButton(row6Buttons[0], row6Buttons, 5, true, 0, 0, 0, 0);
			}

			txt = Integer.toString(checked_button[5]);

			int logic_min6=0;

			switch (checked_button[5]) {
				case 5:
					logic_min6=0;
					break;
				case 15:
					logic_min6=10;
					break;
				case 30:
					logic_min6=25;
					break;
				case 45:
					logic_min6=40;
					break;
				default:
					logic_min6=55;
					break;
			}

			setMyToggle(row6Buttons, txt, isChecked, 6, 666, logic_min6,checked_button[5], R.raw.allahuakbar);
			break;
		}
	}

    /**
     * Wires the six rows and restores each one from WelComeActivity.listmapDuaHome. All setup is
     * skipped when the fragment has no arguments, and the views then get no listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View v = inflater.inflate(R.layout.activity_main, container, false);

	    ctx=v.getContext();

        Bundle bundle = this.getArguments();
		if (bundle != null) {

			// The player is static, so it is shared by every instance of this fragment, and only
			// the first one creates it.
			if (mediaplayer == null)
				mediaplayer=new MediaPlayer();

			View home = v.findViewById(R.id.home);

			ImageView alarm_header1=(ImageView)home.findViewById(R.id.alarm_header1);
			ImageView alarm_header2=(ImageView)home.findViewById(R.id.alarm_header2);
			ImageView alarm_header3=(ImageView)home.findViewById(R.id.alarm_header3);
			ImageView alarm_header4=(ImageView)home.findViewById(R.id.alarm_header4);
			ImageView alarm_header5=(ImageView)home.findViewById(R.id.alarm_header5);
			ImageView alarm_header6=(ImageView)home.findViewById(R.id.alarm_header6);

			alarm_header1.setOnClickListener(this);
			alarm_header2.setOnClickListener(this);
			alarm_header3.setOnClickListener(this);
			alarm_header4.setOnClickListener(this);
			alarm_header5.setOnClickListener(this);
			alarm_header6.setOnClickListener(this);

			buttonRows.add(row1Buttons);
			buttonRows.add(row2Buttons);
			buttonRows.add(row3Buttons);
			buttonRows.add(row4Buttons);
			buttonRows.add(row5Buttons);
			buttonRows.add(row6Buttons);

			DuaDetails getpath=new DuaDetails();
			// The list must hold at least eight paths: one header image per row at index j, plus
			// index 6 for the minute header and index 7 for the repeat header.
			homeduaArabic = getpath.getSdcardImages("Dua Home");

		for (int i = 0; i < 5; i++) {

			row1Buttons[i] = (Button) home.findViewById(BUTTON_A[i]);
			row1Buttons[i].setOnClickListener(this);

			row2Buttons[i] = (Button) home.findViewById(BUTTON_B[i]);
			row2Buttons[i].setOnClickListener(this);

			row3Buttons[i] = (Button) home.findViewById(BUTTON_C[i]);
			row3Buttons[i].setOnClickListener(this);

			row4Buttons[i] = (Button) home.findViewById(BUTTON_D[i]);
			row4Buttons[i].setOnClickListener(this);

			row5Buttons[i] = (Button) home.findViewById(BUTTON_E[i]);
			row5Buttons[i].setOnClickListener(this);

			row6Buttons[i] = (Button) home.findViewById(BUTTON_F[i]);
			row6Buttons[i].setOnClickListener(this);

			// On tablets every interval button gets 24 sp text.
			if (isTablet){

				int size=24;
				row1Buttons[i].setTextSize(size);
				row2Buttons[i].setTextSize(size);
				row3Buttons[i].setTextSize(size);
				row4Buttons[i].setTextSize(size);
				row5Buttons[i].setTextSize(size);
				row6Buttons[i].setTextSize(size);
			}
		}

		// Bounded by WelComeActivity.DuasHome.length, which must not exceed 6, the size of toggle
		// and checked_button.
		for (int j = 0; j < WelComeActivity.DuasHome.length; j++){

			toggle[j] = (MySwitch) home.findViewById(BUTTON_TOGGLE[j]);
			toggle[j].setOnCheckedChangeListener(this);

            Bitmap DuaImage = BitmapFactory.decodeFile(homeduaArabic.get(j));
            ((ImageView)home.findViewById(ALARM_HEADER[j])).setImageBitmap(DuaImage);

			((ImageView)home.findViewById(REPEAT_HEADER[j])).setImageBitmap(BitmapFactory.decodeFile(homeduaArabic.get(7)));
			((ImageView)home.findViewById(MIN_HEADER[j])).setImageBitmap(BitmapFactory.decodeFile(homeduaArabic.get(6)));

			// Set on each pass because a switch turned on below reaches setMyToggle, which clears
			// the flag. Without this, only the first restored row would be kept from rescheduling
			// and writing to the DB.
			isOnCreate = true;

			// The saved interval is loaded before setChecked, so onCheckedChanged sees it instead
			// of 0 and does not fall back to 5.
			checked_button[j] = WelComeActivity.listmapDuaHome.get(j).get("INTERVAL").intValue();

			if (WelComeActivity.listmapDuaHome.get(j).get("STATUS").intValue() == 1){

				toggle[j].setChecked(true);
			}else if (WelComeActivity.listmapDuaHome.get(j).get("STATUS").intValue() == 0){

				toggle[j].setChecked(false);

				// An off row still shows its saved interval, coloured red here directly instead of
				// through setMyToggle. A STATUS other than 0 or 1 leaves the row untouched.
				Button[] btn = buttonRows.get(j);

				switch (checked_button[j]) {
					case 5:
						btn[0].setBackgroundResource(R.drawable.alarm_red);
						break;
					case 15:
						btn[1].setBackgroundResource(R.drawable.alarm_red);
						break;
                    case 30:
                        btn[2].setBackgroundResource(R.drawable.alarm_red);
                        break;
                    case 45:
                        btn[3].setBackgroundResource(R.drawable.alarm_red);
                        break;
                    case 60:
                        btn[4].setBackgroundResource(R.drawable.alarm_red);
                        break;
				}
			}
		}

		isOnCreate = false;

			// On first launch, row 1 is scheduled every 30 minutes at slot minute 30. At 10:12 it
			// first fires at 10:30, and at 10:40 it first fires at 11:00. Only the alarm is set
			// here; nothing is written to DB1.
			if (WelComeActivity.isFirstTime) {
				Set_update_Alarm(111, 30, 30, R.raw.astagfirullaah, 1, PendingIntent.FLAG_UPDATE_CURRENT, getActivity());
				WelComeActivity.isFirstTime = false;
        	}
		}
        return v;
    }

	/**
	 * Attaches an empty argument bundle. onCreateView does its setup only when arguments are
	 * present, so instances made here get their rows wired.
	 */
	public static HomeActivity newInstance(String text){
		HomeActivity f = new HomeActivity();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
				// Restore starts in the quiet mode, so the switches set in onCreateView do not
				// schedule alarms.
				isOnCreate = true;
    }

	/**
	 * Marks v green, greys the rest of BTN and checks the row's switch. With istoggle false (a
	 * button click), it also schedules the alarm under request code INDEX+1 and stores the
	 * interval with status 1 for that row. With istoggle true (from onCheckedChanged), the
	 * remaining arguments go unused and setMyToggle schedules afterwards.
	 */
	private void _resetAllButton(View v, Button[] BTN, int INDEX, boolean istoggle, int notifID, int setLogicMin, int interval, int sound) {

		for (int i = 0; i < BTN.length; i++) {

			// Every button is greyed first, so only v ends up green.
			BTN[i].setBackgroundResource(R.drawable.alarm_grey);
		}
		v.setBackgroundResource(R.drawable.alarm_green);
		toggle[INDEX].setChecked(true);
		if (!istoggle) {

			// START ALARM
			Set_update_Alarm(notifID, setLogicMin, interval, sound, INDEX + 1, PendingIntent.FLAG_UPDATE_CURRENT, ctx);

			// open DB
			DB1 alarm_DB = new DB1(ctx);
			alarm_DB.open();

			// then update records changes
			alarm_DB._updateAlarm(INDEX + 1, interval, 1);
			// then close it.
			alarm_DB.close();
		}
	}

	/**
	 * Header images play their row's clip. Every other registered view is a row button whose case
	 * records the interval and passes the row's slot minute: lay1btn_c30 passes 28, which is 30
	 * minus row 3's offset of 2. Any other ID reaches default and throws.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.alarm_header1 || v.getId() == R.id.alarm_header2 || v.getId() == R.id.alarm_header3 || v.getId() == R.id.alarm_header4 || v.getId() == R.id.alarm_header5 || v.getId() == R.id.alarm_header6) {

			playSound(v);
		} else {

			switch (v.getId()) {

			case R.id.lay1btn_a5:
				checked_button[0] = 5;
				_resetAllButton(v, row1Buttons, 0, false, 111, 5, 5, R.raw.astagfirullaah);
				break;

			case R.id.lay1btn_a15:
				checked_button[0] = 15;
				_resetAllButton(v, row1Buttons, 0, false, 111, 15, 15, R.raw.astagfirullaah);
				break;

			case R.id.lay1btn_a30:
				checked_button[0] = 30;
				_resetAllButton(v, row1Buttons, 0, false, 111, 30, 30, R.raw.astagfirullaah);
				break;

			case R.id.lay1btn_a45:
				checked_button[0] = 45;
				_resetAllButton(v, row1Buttons, 0, false, 111, 45, 45, R.raw.astagfirullaah);
				break;

			case R.id.lay1btn_a60:
				checked_button[0] = 60;
				// For 60 the slot minute is 60 itself, which is always later than the current
				// minute, so the first alarm comes at the start of the next hour.
				_resetAllButton(v, row1Buttons, 0, false, 111, 60, 60, R.raw.astagfirullaah);
				break;

			case R.id.lay1btn_b5:
				checked_button[1] = 5;
				_resetAllButton(v, row2Buttons, 1, false, 222, 4, 5, R.raw.astagfirullaahwaathoobu);
				break;

			case R.id.lay1btn_b15:
				checked_button[1] = 15;
				_resetAllButton(v, row2Buttons, 1, false, 222, 14, 15, R.raw.astagfirullaahwaathoobu);
				break;

			case R.id.lay1btn_b30:
				checked_button[1] = 30;
				_resetAllButton(v, row2Buttons, 1, false, 222, 29, 30, R.raw.astagfirullaahwaathoobu);
				break;

			case R.id.lay1btn_b45:
				checked_button[1] = 45;
				_resetAllButton(v, row2Buttons, 1, false, 222, 44, 45, R.raw.astagfirullaahwaathoobu);
				break;

			case R.id.lay1btn_b60:
				checked_button[1] = 60;
				_resetAllButton(v, row2Buttons, 1, false, 222, 59, 60, R.raw.astagfirullaahwaathoobu);
				break;

			case R.id.lay1btn_c5:
				checked_button[2] = 5;
				_resetAllButton(v, row3Buttons, 2, false, 333, 3, 5, R.raw.subhanallah);
				break;

			case R.id.lay1btn_c15:
				checked_button[2] = 15;
				_resetAllButton(v, row3Buttons, 2, false, 333, 13, 15, R.raw.subhanallah);
				break;

			case R.id.lay1btn_c30:
				checked_button[2] = 30;
				_resetAllButton(v, row3Buttons, 2, false, 333, 28, 30, R.raw.subhanallah);
				break;

			case R.id.lay1btn_c45:
				checked_button[2] = 45;
				_resetAllButton(v, row3Buttons, 2, false, 333, 43, 45, R.raw.subhanallah);
				break;

			case R.id.lay1btn_c60:
				checked_button[2] = 60;
				_resetAllButton(v, row3Buttons, 2, false, 333, 58, 60, R.raw.subhanallah);
				break;

			case R.id.lay1btn_d5:
				checked_button[3] = 5;
				_resetAllButton(v, row4Buttons, 3, false, 444, 2, 5, R.raw.lailahaillallah);
				break;

			case R.id.lay1btn_d15:
				checked_button[3] = 15;
				_resetAllButton(v, row4Buttons, 3, false, 444, 12, 15, R.raw.lailahaillallah);
				break;

			case R.id.lay1btn_d30:
				checked_button[3] = 30;
				_resetAllButton(v, row4Buttons, 3, false, 444, 27, 30, R.raw.lailahaillallah);
				break;

			case R.id.lay1btn_d45:
				checked_button[3] = 45;
				_resetAllButton(v, row4Buttons, 3, false, 444, 42, 45, R.raw.lailahaillallah);
				break;

			case R.id.lay1btn_d60:
				checked_button[3] = 60;
				_resetAllButton(v, row4Buttons, 3, false, 444, 57, 60, R.raw.lailahaillallah);
				break;

			case R.id.lay1btn_e5:
				checked_button[4] = 5;
				_resetAllButton(v, row5Buttons, 4, false, 555, 1, 5, R.raw.alhamdulillaah);
				break;

			case R.id.lay1btn_e15:
				checked_button[4] = 15;
				_resetAllButton(v, row5Buttons, 4, false, 555, 11, 15, R.raw.alhamdulillaah);
				break;

			case R.id.lay1btn_e30:
				checked_button[4] = 30;
				_resetAllButton(v, row5Buttons, 4, false, 555, 26, 30, R.raw.alhamdulillaah);
				break;

			case R.id.lay1btn_e45:
				checked_button[4] = 45;
				_resetAllButton(v, row5Buttons, 4, false, 555, 41, 45, R.raw.alhamdulillaah);
				break;

			case R.id.lay1btn_e60:
				checked_button[4] = 60;
				_resetAllButton(v, row5Buttons, 4, false, 555, 56, 60, R.raw.alhamdulillaah);
				break;

			case R.id.lay1btn_f5:
				checked_button[5] = 5;
				// Row 6 at 5 has slot minute 0, so getDelayTime steps through 0, 5, 10 and so on;
				// at minute 22 it picks 25.
				_resetAllButton(v, row6Buttons, 5, false, 666, 0, 5, R.raw.allahuakbar);
				break;

			case R.id.lay1btn_f15:
				checked_button[5] = 15;
				_resetAllButton(v, row6Buttons, 5, false, 666, 10, 15, R.raw.allahuakbar);
				break;

			case R.id.lay1btn_f30:
				checked_button[5] = 30;
				_resetAllButton(v, row6Buttons, 5, false, 666, 25, 30, R.raw.allahuakbar);
				break;

			case R.id.lay1btn_f45:
				checked_button[5] = 45;
				_resetAllButton(v, row6Buttons, 5, false, 666, 40, 45, R.raw.allahuakbar);
				break;

			case R.id.lay1btn_f60:
				checked_button[5] = 60;
				_resetAllButton(v, row6Buttons, 5, false, 666, 55, 60, R.raw.allahuakbar);
				break;
			default:
				throw new RuntimeException("unknown button ID");
			}
		}
	}

    /**
     * Looks for the row button whose label equals txt. If one matches, it colours it green or red
     * and, outside restore, starts or stops the row's alarm and writes the interval with status 1
     * or 0 to DB1. No match changes nothing in the row. position serves as both the PendingIntent
     * request code and the DB row.
     */
    private void setMyToggle(Button[] BTN, String txt, boolean isChecked, int position, int notifID, int setLogicMin, int interval, int sound) {

		for (int i = 0; i < 5; i++) {

			if (BTN[i].getText().equals(txt)) {
				if (isChecked) {
					BTN[i].setBackgroundResource(R.drawable.alarm_green);

					if (!isOnCreate) {
						// START ALARM
						Set_update_Alarm(notifID, setLogicMin, interval, sound, position, PendingIntent.FLAG_UPDATE_CURRENT, ctx);

						// open DB
						DB1 alarm_DB = new DB1(ctx);
						alarm_DB.open();

						// then update records changes
						alarm_DB._updateAlarm(position, interval, 1);
						// then close it.
						alarm_DB.close();
					}
				} else {
					BTN[i].setBackgroundResource(R.drawable.alarm_red);
					if (!isOnCreate) {
						// STOP ALARM
						stopAlarm(position);

						// open DB
						DB1 alarm_DB = new DB1(ctx);
						alarm_DB.open();

						// then update records changes
						alarm_DB._updateAlarm(position, interval, 0);
						// then close it.
						alarm_DB.close();
					}
				}
				// Labels differ within a row, so only one button can match and the scan ends
				// there.
				break;
			}
		}
		isOnCreate = false;
    }

    /**
     * Builds the broadcast for AlarmReceiver carrying the notification ID, sound resource and
     * night-mode flag, wraps it in a PendingIntent keyed by req, and sets an RTC_WAKEUP repeating
     * alarm. Here interval is already in milliseconds. With FLAG_UPDATE_CURRENT, scheduling a row
     * again replaces its existing alarm rather than adding a second one.
     */
    public void startAlarm(int id, int interval, int sound, int req, long DELAY, int setpendingintent, boolean isNightMode, Context ctx) {

        Intent intent = new Intent(ctx, AlarmReceiver.class);
				intent.putExtra("notification", id);
				intent.putExtra("sound", sound);
				intent.putExtra("isNightMode", isNightMode);

// create unique pendingIntent
				PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, req, intent,setpendingintent);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        // The first trigger is DELAY after the start of the current hour, DELAY being the slot's
        // minute in ms. Each later repeat comes interval ms apart.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, hour.getTimeInMillis() + DELAY, interval, pendingIntent);

    }

    /**
     * Walks the slot minutes setLogicMin, setLogicMin+interval and so on up to 60, and returns in
     * ms the first one strictly after currentmin. For slot 4, interval 5 and minute 22, it walks
     * 4, 9, 14, 19 and 24, giving 24 × 60000 = 1,440,000 ms. When no slot is later (slot 59,
     * interval 60, minute 59), it returns 0, the start of the current hour. interval must be
     * positive or the loop never ends.
     */
    private long getDelayTime(int currentmin, int setLogicMin, int interval) {

        long delay = 0;
        for (int i = setLogicMin; i <= 60; i += interval) {

            if (i > currentmin) {
                // set exact time according to users choice
                delay = (i) * (60000);
                break;
            }
        }
        return delay;

    }

    /**
     * A PendingIntent is matched by request code and intent target, not by extras. This bare
     * intent with code req therefore finds the one startAlarm made for the same row, and cancel
     * removes it.
     */
    private void stopAlarm(int req) {

        // create intent with same action
				Intent intent = new Intent(ctx, AlarmReceiver.class);

// create pending intent according to above created intent
				PendingIntent sender = PendingIntent.getBroadcast(ctx, req, intent, 0);

// finally cancel the alarm
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

    }

    // schedules the repeating alarm for the given interval
    protected void Set_update_Alarm(int ID, int setLogicMin, int interval, int sound, int req_code_pending, int pendingFlag, Context ctx) {

        // Minute of the current hour, 0 to 59, which getDelayTime compares with the slot minutes.
        int current_min = Calendar.getInstance().get(Calendar.MINUTE);
        long delay = getDelayTime(current_min, setLogicMin, interval);
				// Converts minutes to the millisecond repeat period; 15 becomes 900,000.
				int intervalMillis = interval * 60000;

				// Read each time an alarm is scheduled, so a change to night mode only reaches an
				// alarm when that alarm is set again.
				boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("nightmode", false);

        startAlarm(ID, intervalMillis, sound, req_code_pending, delay, pendingFlag, isNightMode, ctx);
    }

	/**
	 * A volume setting of 0 only shows a toast; otherwise the tapped header plays its row's clip.
	 */
	public void playSound(View v) {

		if (WelComeActivity.setVolume == 0){
			Toast.makeText(ctx, "Please goto app settings and increase your audio volume", Toast.LENGTH_LONG).show();
		}else {
			switch (v.getId()) {

				case R.id.alarm_header1:
					playme(R.raw.astagfirullaah);
					break;
				case R.id.alarm_header2:
					playme(R.raw.astagfirullaahwaathoobu);
					break;
				case R.id.alarm_header3:
					playme(R.raw.subhanallah);
					break;
				case R.id.alarm_header4:
					playme(R.raw.lailahaillallah);
					break;
				case R.id.alarm_header5:
					playme(R.raw.alhamdulillaah);
					break;
				case R.id.alarm_header6:
					playme(R.raw.allahuakbar);
					break;
			}
		}
	}

	/**
	 * Plays one raw clip through the static player at a volume taken from
	 * WelComeActivity.setVolume, and falls back to a notification sound when no player can be
	 * made.
	 */
	protected void playme(int sound){
		
		try{

			// Stops and releases the previous clip before the static player is replaced by a new one.
			if (isPlaying){
				mediaplayer.stop();
				mediaplayer.release();
			}

			// MediaPlayer.create returns null when it cannot prepare the resource, which leads to
			// the notification fallback below.
			mediaplayer = MediaPlayer.create(ctx, sound);
			
			if (mediaplayer != null) {

				mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					
					@Override
					public void onCompletion(MediaPlayer mediaplayer){

						// Releases the player that finished and clears isPlaying, so the next
						// playme does not stop or release it again.
						mediaplayer.stop();
						mediaplayer.release();
						isPlaying=false;
					}
				});
				isPlaying = true;
				// Logarithmic curve: at setVolume 90, ln 10 / ln 100 = 0.5, so the volume is 0.5;
				// at 50 it is about 1 − 0.85 = 0.15.
				final float volume = (float) (1 - (Math.log(MAX_VOLUME - WelComeActivity.setVolume) / Math.log(MAX_VOLUME)));
				mediaplayer.setVolume(volume, volume);
				mediaplayer.start();

			}else{
				// The clip plays as a notification sound instead, under notification ID 1011.
				mynotification(getActivity(),1011,sound);
			}
		}catch (Exception e){
			// Any exception in the steps above drops the player reference instead of reaching the
			// caller.
			mediaplayer=null;
		}
	}

	/**
	 * Posts a notification with the app icon whose sound is the raw resource, addressed in an
	 * android.resource URI by its numeric resource ID, then cancels it on a background thread.
	 */
	private void mynotification(Context context, final int ID, int sound) {

		final NotificationManager mNotificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.icon_go);

		builder.setSound(Uri.parse("android.resource://com.mark.asthagfirullah/"+sound));

		mNotificationManager.notify(ID, builder.build());

		// A thread of its own waits 4 seconds, so the notification sound can play before it is
		// cancelled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(4000);

				mNotificationManager.cancel(ID);
			}
		}).start();
	}

}
