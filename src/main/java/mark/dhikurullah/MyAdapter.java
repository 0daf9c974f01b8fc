/*
 * Backs a ListView of duas in one of two modes chosen by isIndex. In index mode each row shows a
 * title, an Arabic image, an alarm-time button and a switch. The row's state is read from
 * WelComeActivity.listmapDuaIndex, and every change goes through updateAlarm. updateAlarm writes
 * the shared map and DB1, then tells the fragment. In detail mode each row shows dua and reporter
 * images, optional transliteration and translation text, and a switch whose state lives in
 * alarmOnIndex and in DB1 rows keyed by title and position. Index mode reads arrEnglish and
 * fragment, which only the first constructor sets, while detail mode reads title, alarmOnIndex and
 * audio_list, which only the second sets.
 */
package mark.dhikurullah;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class MyAdapter extends BaseAdapter {
	Context context;
	/**
	 * Row titles in index mode; each title also names the row's audio folder under external
	 * storage at DownloadDuas.rootpath + "/audio/".
	 */
	String[] arrEnglish;
	String[] audio_list;
	/**
	 * Image file paths; its size is the row count in both modes, so every other per-row list or
	 * array must be at least this long.
	 */
	ArrayList<String> arrDuaImage;
	ArrayList<String> reporterImage;
	ArrayList<String> transliteration;
	ArrayList<String> authentic;
	ArrayList<String> translation;
	/**
	 * Caches a row's views in its tag. Index rows fill english, arabic, btn_time, toggle and aq,
	 * and detail rows fill dua, reporter, the three text views, aq, aqreporter and toggle.
	 */
	static class ViewHolder {
		ImageView arabic,dua,reporter;
		TextView english,translation,transliteration,authentic;
		AQuery aq,aqreporter;
		Button btn_time;
		MySwitch toggle;
	}

	Fragment fragment;
	/**
	 * Positions whose detail alarm is on; the adapter reads and mutates the set object it was
	 * given.
	 */
	TreeSet<Integer> alarmOnIndex;
	boolean isIndex;
	boolean isTransliteration,isTranslation;
	FragmentManager fragmentManager;
	String title,folderName;
	/**
	 * Index-mode constructor; the fragment must implement NotifyCheckChanged because updateAlarm
	 * casts it to that type.
	 */
	public MyAdapter(Fragment fragment,String[] eng, ArrayList<String> arabicimage, boolean isIndex,FragmentManager fragmentManager) {
		this.arrEnglish = eng;
		this.arrDuaImage = arabicimage;
		this.context = fragment.getContext();
		this.fragment = fragment;
		this.isIndex = isIndex;
		this.fragmentManager = fragmentManager;
	}
	/**
	 * Detail-mode constructor.
	 */
	public MyAdapter(Context context,String title,ArrayList<String> arabicimage,
			ArrayList<String> reporterimage,ArrayList<String> transliteration,
			ArrayList<String> translation ,ArrayList<String> authentic,boolean isIndex,boolean isTransliterationON,boolean isTranslationON,TreeSet<Integer> alarmOnIndex,String[] audio_list) {
		// The lists transliteration, translation, authentic and reporterimage are read at the same
		// position as arabicimage.
		this.arrDuaImage = arabicimage;
		this.reporterImage = reporterimage;
		this.transliteration = transliteration;
		this.authentic = authentic;
		this.translation = translation;
		this.context = context;
		this.isIndex = isIndex;
		this.isTransliteration = isTransliterationON;
		this.isTranslation = isTranslationON;
		this.alarmOnIndex = alarmOnIndex;
		this.title = title;
		this.audio_list = audio_list;
	}

	@Override
	public int getCount() {
		return arrDuaImage.size();
	}

	@Override
	public Object getItem(int i) {
		// Rows are read by position straight from the arrays, so no item object or stable id is
		// exposed.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// An exception anywhere in binding is only printed, and the partly bound convertView,
		// which is still null if inflation failed, is returned.
		try {
			if (isIndex) {
				final ViewHolder holder;

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.dua_design,parent, false);
					holder = new ViewHolder();
					holder.aq = new AQuery(convertView);
					holder.english = (TextView) convertView.findViewById(R.id.eng_dua);
					// setTextSize(float) takes scaled pixels, so tablet text is 24sp.
					if(HomeActivity.isTablet)
						holder.english.setTextSize(24);
					holder.arabic = (ImageView) convertView.findViewById(R.id.arabic_dua);
					holder.toggle = (MySwitch) convertView.findViewById(R.id.switch1);
					holder.btn_time = (Button) convertView.findViewById(R.id.btn_time);
	
					    // A focusable child in a list row takes focus from the row, so the switch
					    // is made non-focusable to let row clicks through.
					    holder.toggle.setFocusable(false);
	 				    holder.toggle.setFocusableInTouchMode(false);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Rows 3 to 5 have no alarm time or switch.
				if(position==3 || position==4 || position==5){
					holder.toggle.setVisibility(View.INVISIBLE);
					holder.btn_time.setVisibility(View.INVISIBLE);
				} else {
					holder.toggle.setVisibility(View.VISIBLE);
					holder.btn_time.setVisibility(View.VISIBLE);
				}
	
				holder.english.setText(arrEnglish[position]);
				File file = new File(arrDuaImage.get(position));
				// Loads the image from a local file with memory caching on and no target width.
				holder.aq.id(holder.arabic).image(file, true, 0, new BitmapAjaxCallback().animation(-1));
	
				// Visibility marks the rows without an alarm. It is set on every bind, and the
				// previous bind's listener is taken off before the switch is set for this row.
				holder.toggle.setOnCheckedChangeListener(null);
				if (holder.toggle.getVisibility() != View.INVISIBLE) {
					// Each map entry must hold DuaIndexHour, DuaIndexMin and STATUS as Integers,
					// which are unboxed here.
					int hour = WelComeActivity.listmapDuaIndex.get(position).get("DuaIndexHour");
					int min = WelComeActivity.listmapDuaIndex.get(position).get("DuaIndexMin");
					setBtnTimeText(holder.btn_time,hour,min);
	
					// STATUS equal to 1 means the alarm is on (green); any other value shows it
					// off (red).
					if(WelComeActivity.listmapDuaIndex.get(position).get("STATUS")==MyDeclaration.ONE){
						holder.toggle.setChecked(true);
						holder.btn_time.setBackgroundResource(R.drawable.alarm_green);
					} else {
						holder.toggle.setChecked(false);
						holder.btn_time.setBackgroundResource(R.drawable.alarm_red);
					}
				}

	
				// The picker opens only when the row's audio folder has at least one file;
				// listFiles gives null when the folder is missing or is not a directory.
				holder.btn_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File f = new File(Environment.getExternalStorageDirectory()+DownloadDuas.rootpath+"/audio/"+arrEnglish[position]);
						File[] content = f.listFiles();
						if(content==null)
							Toast.makeText(context,"No audio has been downloaded to set Dua",Toast.LENGTH_SHORT).show();
						else if(content.length==0)
							Toast.makeText(context,"No audio has been downloaded to set Dua",Toast.LENGTH_SHORT).show();
						else{
							Calendar now = Calendar.getInstance();
							// The picker starts at the current time, with 24-hour mode off.
							TimePickerDialog tpd = TimePickerDialog.newInstance(
									new TimePickerDialog.OnTimeSetListener() {
										@Override
										public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {
											// updateAlarm stores the new time in the map first, so
											// if setChecked then fires the checked listener, that
											// listener reads the new time rather than the old one.
											updateAlarm(holder.btn_time, position, hourOfDay, minute, true);
											holder.toggle.setChecked(true);
										}
									}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
							tpd.setThemeDark(true);
							tpd.enableMinutes(true);
							tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									Log.d("TimePicker", "Dialog was cancelled");
								}
							});
							// Shown through the activity's platform FragmentManager, not the
							// support one held in fragmentManager.
							tpd.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
						}

					}
				});

				// On ACTION_DOWN over an unchecked switch with no audio, the touch is consumed
				// (true) so the switch never turns on. Returning false lets the switch handle the
				// touch as usual, so turning an alarm off is never blocked.
				holder.toggle.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v , MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							MySwitch toggle = (MySwitch) v;
							if(!toggle.isChecked()){
								File f = new File(Environment.getExternalStorageDirectory()+DownloadDuas.rootpath+"/audio/"+arrEnglish[position]);
								File[] content = f.listFiles();
								if(content==null){
									holder.toggle.setChecked(false);
									Toast.makeText(context, "No audio has been downloaded to set Dua", Toast.LENGTH_SHORT).show();
									return true;
								}
								else if(content.length==0){
									holder.toggle.setChecked(false);
									Toast.makeText(context, "No audio has been downloaded to set Dua", Toast.LENGTH_SHORT).show();
									return true;
						 		} 
							}
						}
						return false;
					}
				});
				
				
				// This listener is attached after the checked state is set above, so binding does
				// not write to the database.
				holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							
							int hour = WelComeActivity.listmapDuaIndex.get(position).get("DuaIndexHour");
							int min = WelComeActivity.listmapDuaIndex.get(position).get("DuaIndexMin");
							if(b)
								updateAlarm(holder.btn_time,position,hour,min,true);//on,Green
							else
								updateAlarm(holder.btn_time,position,hour,min,false);
						
					}
				});
			}
			else {
				ViewHolder holder;
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.duas_screen,parent, false);
					holder = new ViewHolder();
					holder.aq = new AQuery(convertView);
					holder.aqreporter = new AQuery(convertView);
					holder.dua = (ImageView) convertView.findViewById(R.id.dua);
					holder.reporter = (ImageView) convertView.findViewById(R.id.reporter);
					holder.translation = (TextView) convertView.findViewById(R.id.translation);
					holder.transliteration = (TextView) convertView.findViewById(R.id.transliter);
					holder.authentic = (TextView) convertView.findViewById(R.id.authentic);
					holder.toggle = (MySwitch) convertView.findViewById(R.id.switch1);
					if(HomeActivity.isTablet){
						holder.translation.setTextSize(24);
						holder.transliteration.setTextSize(24);
						holder.authentic.setTextSize(24);
					}
					// title is the same for the whole adapter, so setting this once at inflation
					// hides the switch on every row.
					if(title.equals("other"))
						holder.toggle.setVisibility(View.INVISIBLE);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The previous bind's listener is still attached at this point; its isPressed()
				// check is what stops this programmatic setChecked from writing to the database.
				if(alarmOnIndex.contains(position)){
					holder.toggle.setChecked(true);
				} else
					holder.toggle.setChecked(false);


				holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
						// Only a change made by the user's press is saved.
						if (compoundButton.isPressed()) {
							DB1 alarm_DB = null;
							Cursor c = null ;
							try {
								alarm_DB = new DB1(context);
								alarm_DB.open();
								// The first toggle of a (title, position) pair inserts a row and
								// later toggles update it, storing 1 for on, 0 for off and the
								// audio id audio_list[position].
								c = alarm_DB._getDuaDetailsAlarmStatus(title, position);
								if (c.getCount() == 0) {
									alarm_DB._insertForDuaDetails(title, position, b == false ? 0 : 1, audio_list[position]);
									alarmOnIndex.add(position);
								} else {
									alarm_DB._updateAlarmDuaDetails(title, position, b == false ? 0 : 1, audio_list[position]);
									if (b) alarmOnIndex.add(position); else alarmOnIndex.remove(position);
								}
							} catch (Exception e) {
							} finally {
								alarm_DB.close();
								c.close();
							}
						}
					}
				});


					File file = new File(arrDuaImage.get(position));
					holder.aq.id(holder.dua).image(file,true,0,new BitmapAjaxCallback().animation(-1));

					File reporterFile = new File(reporterImage.get(position));
					holder.aqreporter.id(holder.reporter).image(reporterFile,true,0,new BitmapAjaxCallback().animation(-1));

						// Both flags are adapter-wide and views are never set back to VISIBLE,
						// which works because every row hides or shows the same views.
						if(isTransliteration)
							holder.transliteration.setText(transliteration.get(position));
						else
							holder.transliteration.setVisibility(View.GONE);

						if(isTranslation){
							holder.translation.setText(translation.get(position));
							holder.authentic.setText(authentic.get(position));
						}
						else{
							holder.translation.setVisibility(View.GONE);
							holder.authentic.setVisibility(View.GONE);
						}
			}
		} catch(Exception e) {
			System.out.println(e);
		}
		return convertView;
	}

	/**
	 * Stores the time and on/off state in the shared map and the database and colours the button
	 * green when on, red when off. It then notifies the fragment with id position + 5000, so row 2
	 * gives 5002.
	 */
	private void updateAlarm(Button btn,int position,int hour,int min,boolean isOnAlarm){
		File f = new File(Environment.getExternalStorageDirectory()+DownloadDuas.rootpath+"/audio/"+arrEnglish[position]);
		File[] content = f.listFiles();
		setBtnTimeText(btn,hour,min);
		// The map is updated before the database, so later binds and the switch listener see the
		// same time and status.
		WelComeActivity.listmapDuaIndex.get(position).put("DuaIndexHour", hour);
		WelComeActivity.listmapDuaIndex.get(position).put("DuaIndexMin", min);
		WelComeActivity.listmapDuaIndex.get(position).put("STATUS", isOnAlarm ? MyDeclaration.ONE : MyDeclaration.ZERO);
		// A DB1 connection is opened and closed on each call.
		DB1 alarm_DB = new DB1(context);
		alarm_DB.open();
		if(isOnAlarm){
			btn.setBackgroundResource(R.drawable.alarm_green);
			alarm_DB._updateAlarmDuaIndex(WelComeActivity.DuasIndex[position], hour, min, 1);
		}else{
			btn.setBackgroundResource(R.drawable.alarm_red);
			alarm_DB._updateAlarmDuaIndex(WelComeActivity.DuasIndex[position], hour, min, 0);
		}
		alarm_DB.close();
		// A fragment that does not implement NotifyCheckChanged throws ClassCastException here,
		// after the database write has already happened.
		NotifyCheckChanged listener = (NotifyCheckChanged) fragment;
		listener.checkedChangeListener((position+5000), hour, min, isOnAlarm, WelComeActivity.DuasIndex[position],arrEnglish[position]);
	}

	/**
	 * Pads both parts to two digits, parses them as "HH:mm" and shows them in 12-hour form in
	 * lower case. For example, hour 14 and min 5 become "14:05" and then "2:05 pm", and 0:00
	 * becomes "12:00 am". The am/pm markers come from the default locale, and on a parse failure
	 * the button keeps its old text.
	 */
	private void setBtnTimeText(Button btn,int hour,int min){
		String time;
		String h,m;
		if(hour<10)
			h = "0"+hour;
		else
			h = ""+hour;
		if(min<10)
			m = "0"+min;
		else
			m = ""+min;
		time = h+":"+m;
		DateFormat f1 = new SimpleDateFormat("HH:mm");
		try {
			Date d = f1.parse(time);
			DateFormat f2 = new SimpleDateFormat("h:mm a");
			btn.setText(f2.format(d).toLowerCase());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void enableDua(int position){
	}
}
