/*
 * A settings page that shows a volume slider, three on/off switches (night mode, translation and
 * transliteration) and two buttons for the night-mode start and end hour. onCreateView reads the
 * stored preferences into these controls and loads the interval and status of each dhikr alarm row
 * from DB1 into listmap. User changes are written back to the default SharedPreferences. Turning
 * night mode on or off also re-arms every alarm whose stored status is 1. While the view is being
 * filled, isFirstCall stays true, so switch callbacks raised by setChecked store nothing.
 */
package mark.dhikurullah;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One object handles the slider and all three switches; onCheckedChanged uses the view id to tell
 * the switches apart.
 */
public class Settings extends Fragment implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    SharedPreferences sharedPreferences;
    Button btnFromTime,btnToTime;
    TextView volumeTextView ;
    View v;
    Context ctx;
    /**
     * Holds one map per alarm row with "INTERVAL" and "STATUS", in the cursor's row order; the
     * night-mode branch of onCheckedChanged reads it by position j.
     */
    private ArrayList<Map<String,Integer>> listmap=new ArrayList<Map<String,Integer>>();
    /**
     * True while onCreateView sets up the switches, so the onCheckedChanged calls that setChecked
     * triggers are ignored.
     */
    boolean isFirstCall = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // HomeActivity.isTablet is set from the isTablet boolean resource by WelComeActivity's
        // startup runnable.
        if(HomeActivity.isTablet) {
            v= inflater.inflate(R.layout.settings_tablet, container, false);
        } else {
            v= inflater.inflate(R.layout.activity_settings, container, false);
        }
        ctx = v.getContext();
        Bundle bundle = this.getArguments();
        // Without arguments, no listener is attached and no value is loaded, so the bare layout is
        // returned; newInstance always attaches a Bundle, so fragments built through it take this
        // branch.
        if (bundle != null) {
            // Every view, also one made again on coming back from another page, sets its switches
            // without acting on them and reads the rows afresh.
            isFirstCall = true;
            listmap.clear();

            volumeTextView = (TextView) v.findViewById(R.id.percent);
            // Shows the volume value loaded at startup; it is stored under "myvolume", with 70 as
            // the first-run default.
            volumeTextView.setText(""+WelComeActivity.setVolume);
            SeekBar sb = (SeekBar) v.findViewById(R.id.slider);
            sb.setMax(100); // 100 maximum value for the seek bar
            sb.setProgress(WelComeActivity.setVolume); // current stored volume as the start value
            sb.setOnSeekBarChangeListener(this); // important for the onProgressChanged method
            MySwitch nightmode = (MySwitch)v.findViewById(R.id.nightmodeswitch);
            nightmode.setOnCheckedChangeListener(this);
            MySwitch transliteration = (MySwitch)v.findViewById(R.id.transliterationswitch);

            MySwitch translation = (MySwitch)v.findViewById(R.id.translationswitch);

            btnFromTime = (Button) v.findViewById(R.id.lay1btn_fromTime);
            btnFromTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNightModeTime(true, btnFromTime);
                }
            });
            btnToTime = (Button) v.findViewById(R.id.lay1btn_toTime);
            btnToTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNightModeTime(false, btnToTime);
                }
            });

            translation.setOnCheckedChangeListener(this);
            transliteration.setOnCheckedChangeListener(this);

            // onProgressChanged and onCheckedChanged use this field; the isFirstCall guard keeps
            // the setChecked calls below from reaching it before it is set.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean isNightMode = sharedPreferences.getBoolean("nightmode", false);
            boolean needTransliteration = sharedPreferences.getBoolean("transliteration", false);
            boolean needTranslation = sharedPreferences.getBoolean("translation", false);
            // The defaults 21 and 6 are hours of the day, so night mode runs from 21:00 to 06:00
            // until the user picks other hours.
            int fromTime = sharedPreferences.getInt("fromNightmode", 21);
            int fromTo = sharedPreferences.getInt("toNightmode", 6);

            // Only the hour is stored, so the minutes are passed as 0; for example, 21 is shown as
            // "9:00 pm".
            setBtnTimeText(btnFromTime, fromTime, 0);
            setBtnTimeText(btnToTime, fromTo, 0);

            nightmode.setChecked(isNightMode);
            transliteration.setChecked(needTransliteration);
            translation.setChecked(needTranslation);


            DB1 alarm_DB=new DB1(ctx);
            alarm_DB.open();


            // If the alarm table is empty, one row is inserted per DuasHome name: the first with
            // interval "30" and status "1", the rest with "5" and "-1". Only status 1 gets
            // rescheduled later.
            Cursor c =alarm_DB._getDuaHomeAlarmStatus();
            if(c.getCount()==0){
                for (int i=0;i<WelComeActivity.DuasHome.length;i++) {

                    if (i==0) {
                        alarm_DB._insertDefault(WelComeActivity.DuasHome[i],"30","1");
                    } else {
                        alarm_DB._insertDefault(WelComeActivity.DuasHome[i],"5","-1");

                    }
                }
            }



            c.close();
            // The table is queried again because the first cursor was taken before the default
            // rows were inserted and still reports zero rows.
            c =alarm_DB._getDuaHomeAlarmStatus();
                c.moveToFirst();
                // On an empty cursor, moveToFirst leaves isAfterLast true, so no map is added and
                // listmap stays empty.
                while(!c.isAfterLast()){
                    HashMap<String, Integer> map=new HashMap<String, Integer>();
                    map.put("INTERVAL", c.getInt(c.getColumnIndex("INTERVAL")));
                    map.put("STATUS", c.getInt(c.getColumnIndex("STATUS")));
                    listmap.add(map);
                    c.moveToNext();

                }
            c.close();
            alarm_DB.close();

            // From here on, switch changes come from the user and are written to preferences.
            isFirstCall = false;
        }
        return v;
    }

    /**
     * Returns a fragment with an empty Bundle as its arguments, which is what makes onCreateView
     * fill and wire the controls.
     */
    public static Settings newInstance(String text) {

        Settings f = new Settings();
        Bundle b = new Bundle();

        f.setArguments(b);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public void onProgressChanged(SeekBar v, int progress, boolean isUser) {
        // Runs for every progress value the bar reports, including each step of a drag, and
        // commits the value synchronously each time. Because the listener is attached after
        // setProgress, showing the initial value does not trigger this.
        volumeTextView.setText(Integer.toString(progress)+"%"); // here setting that value to the textview of the activity

        WelComeActivity.setVolume = progress;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("myvolume", progress);
        editor.commit();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    } // Nothing happens here

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { } // Nothing happens here

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores the calls caused by setChecked while onCreateView restores the stored states.
        if (!isFirstCall) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            switch (buttonView.getId()){
                case R.id.nightmodeswitch:
                    if (isChecked) {
                        editor.putBoolean("nightmode", true);
                        // The message uses the button texts, so it shows the same hours as the
                        // buttons, for example "9:00 pm to 6:00 am".
                        Settings.myToast("Turned off dhikir between " + btnFromTime.getText() + " to " + btnToTime.getText(), ctx, Toast.LENGTH_LONG);
                    } else {
                        editor.putBoolean("nightmode", false);
                    }
                    editor.commit();
                    // Re-arms the alarms after a night-mode change by calling Set_update_Alarm on
                    // a newly built HomeActivity object, passing this fragment's context.
                    HomeActivity setMode = new HomeActivity();
                    // Position j links the alarm id, the sound resource, the request number j + 1
                    // and row j of listmap, so all of them must keep the DuasHome order.
                    int []ID = { 111,222,333,444,555,666};
                    int []sound={ R.raw.astagfirullaah,R.raw.astagfirullaahwaathoobu,R.raw.subhanallah
                            ,R.raw.lailahaillallah,R.raw.alhamdulillaah, R.raw.allahuakbar};
                    for(int j=0;j<6;j++) {
                        // Needs at least six entries in listmap, or get(j) throws
                        // IndexOutOfBoundsException; the seeding in onCreateView inserts one row
                        // per DuasHome name, which is six.
                        if(listmap.get(j).get("STATUS")==1){
                            // Moves each alarm's first trigger earlier by its index, for example
                            // row 0 with interval 30 gives 30, and row 3 with interval 5 gives 2.
                            int getLogicMin=listmap.get(j).get("INTERVAL") - j;
                            setMode.Set_update_Alarm(ID[j], getLogicMin, listmap.get(j).get("INTERVAL"), sound[j], j + 1,PendingIntent.FLAG_UPDATE_CURRENT, ctx);
                        }
                    }
                    break;
                case R.id.translationswitch:
                    if (isChecked) {
                        editor.putBoolean("translation", true);
                    } else {
                        editor.putBoolean("translation", false);
                    }
                    editor.commit();
                    break;
                case R.id.transliterationswitch:
                    if (isChecked) {
                        editor.putBoolean("transliteration", true);
                    } else {
                        editor.putBoolean("transliteration", false);
                    }
                    editor.commit();
                    break;
            }
        }
    }

    /**
     * On tablets, this enlarges the text to 28 by taking the first child of the default toast view
     * as a TextView; that cast only works if the platform's toast view is a LinearLayout with the
     * text first.
     */
    public static void myToast(String str, Context ctx, int length) {
        if(HomeActivity.isTablet) {
            Toast toast = Toast.makeText(ctx, str, length);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(28);
            toast.show();
        } else {
            Toast.makeText(ctx, str, length).show();
        }
    }

    /**
     * Opens a dark time picker that starts at the current time and hides minute selection, so only
     * the chosen hour is stored under the from or to key.
     */
    private void setNightModeTime(final boolean isFromTime, final Button btn){
        Calendar now = Calendar.getInstance();
        // The last argument false asks the library for 12-hour mode; the time set callback saves
        // the hour and then updates the button text.
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isFromTime) {
                    editor.putInt("fromNightmode", hourOfDay);
                } else {
                    editor.putInt("toNightmode", hourOfDay);
                }
                editor.commit();
                // The minute argument is passed along, but setBtnTimeText builds its text from the
                // hour alone, so the button always shows ":00".
                setBtnTimeText(btn, hourOfDay, minute);
            }

        }, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), false);
        //Dark Theme
        tpd.setThemeDark(true);

        //Disable minutes
        tpd.enableMinutes(false);

        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }
    /**
     * Turns an hour into 12-hour text by zero-padding it, parsing it as "HH:mm" and formatting it
     * as "h:mm a" in lower case.
     */
    private void setBtnTimeText(Button btn_time, int hour, int min) {
        String time, hourString, minuteString;
        if(hour < 10) hourString = "0" + hour;
        else hourString = "" + hour;
        if(min < 10) minuteString = "0" + min;
        else minuteString = "" + min;
        // Example: hour 6 gives "06:00", which parses and formats to "6:00 am"; hour 13 gives
        // "1:00 pm". The am/pm text follows the default locale.
        time = hourString+":00";

        DateFormat f1 = new SimpleDateFormat("HH:mm");
        try {
            Date d = f1.parse(time);
            DateFormat f2 = new SimpleDateFormat("h:mm a");
            btn_time.setText(f2.format(d).toLowerCase());
        } catch (ParseException e) {
            // If parsing fails, the button keeps its previous text.
            e.printStackTrace();
        }

    }
}
