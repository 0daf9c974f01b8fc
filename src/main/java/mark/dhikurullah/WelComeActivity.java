/*
 * Splash activity that collects the needed permissions and then runs one-time setup on a worker
 * thread. onCreate clears the shared static alarm lists, creates the DBHelper1 and starts the
 * permission chain: storage first, then phone state, with onRequestPermissionsResult continuing
 * it. Only once all of these are granted, or on pre-M devices, does the runnable start. On a first
 * run, or when the versionCode is 4 or lower, the runnable wipes the old database and download
 * folder, seeds the alarm tables and loads them into listmapDuaHome and listmapDuaIndex. Finally
 * it either starts DownloadDuas, if the folder is missing, or opens MainActivity and finishes.
 * Other screens read the public static fields, for example Settings reads setVolume and DuasHome.
 */
package mark.dhikurullah;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WelComeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Volume percentage shared across screens; the runnable loads it from "myvolume", or stores 70
     * when that key is absent.
     */
    public static int setVolume;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Filled by the runnable and cleared in onCreate, so each launch reloads them instead of
     * appending to the previous launch's rows.
     */
    public static ArrayList<Map<String,Integer>> listmapDuaHome=new ArrayList<Map<String,Integer>>();
    public static ArrayList<Map<String,Integer>> listmapDuaIndex=new ArrayList<Map<String,Integer>>();
    public static boolean isFirstTime=false,isFirstTime1=false,isvalue=false;
    final String INTERVAL="INTERVAL";
    /**
     * The order of these names sets the alarm row order that Settings relies on when it matches
     * rows to ids and sounds by position.
     */
    public static String []DuasHome={"Asthag-firulla","Asthag-firulla-vaathubu","subuha-nal-lah","la-hi-laha","al-hamdhulillah",
            "Allahu-Akbar"};
    public static String []DuasIndex={"Waking-up","Morning","Sleep"};
    DBHelper1 dbhelper;
    static String notificationreminder = "", notificationmessage = "", startdate = "";
    protected static final String commonurl = "http://www.duaapp.example/aduaservice/Service1.asmx/";
    private String accountName, email, phone, id, newName;
    Account[] accounts;
    String installdate;
    String[] splitdua;
    String duavalue = "";
    static String insertuserdata = "";
    String DeviceName = null;
    String name = null;
    final int REQUEST_READ_PHONE_STATE = 121;
    final int REQUEST_READWRITE_STORAGE = 122;
    /**
     * Runs on a plain Thread started from the permission flow, so each run gets a fresh thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Gives the worker thread a Looper, so calls made from it that create a Handler, such
            // as showing a Toast, do not throw.
            Looper.prepare();
            try {

                HomeActivity.isTablet = getResources().getBoolean(R.bool.isTablet);
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                isFirstTime1 = sharedPreferences.getBoolean("isfile", false);
                // A value of -1 means no volume was ever saved; it is then replaced with 70 and
                // written back.
                setVolume = sharedPreferences.getInt("myvolume", -1);
                if (setVolume == -1){
                    setVolume = 70;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("myvolume", setVolume);
                    editor.commit();
                }

                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int verCode = pInfo.versionCode;

                // Setup is skipped only when "isfile" is already true and versionCode is above 4.
                // A first install has "isfile" false, so it resets; a build with versionCode 4 or
                // lower resets on every launch.
                if (isFirstTime1 && verCode > 4){

                } else {
                    // Reset stored data on first run or for old versions
                    getApplicationContext().deleteDatabase("Asthagfirullah");

                    // Deleting the download folder here means the check at the end of the runnable
                    // finds it missing and starts a new download.
                    File file = new File(Environment.getExternalStorageDirectory(), DownloadDuas.rootpath);
                    if (file.exists()) {
                        // If deleteDir throws, control goes to the IOException handler. That skips
                        // the "isfile" write and the profile step, but the table seeding after the
                        // try block still runs.
                        deleteDir(file);
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isfile", true);
                    editor.commit();

                    Cursor dhelper = dbhelper.getuserdata();
                    int dhelpercount = dhelper.getCount();
                    dhelper.close();
                    // A profile is inserted only when no user row exists and a network connection
                    // is up; otherwise this is tried again on a later reset.
                    if (dhelpercount == 0) {
                        if (checkInternetConnection()) {
                            if (name == null) {
                                name = "MyDua";
                            } else {
                                // Spaces are replaced with %20 so the values can go into a URL
                                // query string.
                                name = name.replace(" ", "%20");
                            }
                            if (DeviceName == null) {
                                DeviceName = "null";
                            } else {
                                DeviceName = DeviceName.replace(" ", "%20");
                            }

                            dbhelper.insertuserprofile("1");
                        }
                    }
                }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
            }

            DB1 alarm_DB=new DB1(getApplicationContext());
            alarm_DB.open();

            Cursor c =alarm_DB._getDuaHomeAlarmStatus();

            // The defaults are seeded only when the dua-home table is empty, and isFirstTime is
            // set to record it. The home rows match those Settings inserts: interval "30" with
            // status "1" for the first, and "5" with "-1" for the rest.
            if(c.getCount()==0){
                isFirstTime=true;
                for (int i=0;i<DuasHome.length;i++) {
                    if (i==0) {
                        alarm_DB._insertDefault(DuasHome[i],"30","1");
                    } else {
                        alarm_DB._insertDefault(DuasHome[i],"5","-1");
                    }
                }
                // Each index name gets its own hour string with minute "0" and status "-1". A name
                // without a matching branch inserts nothing, so the three current names give three
                // rows, at 5, 8 and 21.
                for (int j=0;j<DuasIndex.length;j++) {

                    if (DuasIndex[j].equals("Waking-up")) {
                        alarm_DB._insertDefaultForDuaIndex(DuasIndex[j],"5","0","-1");
                    }else if (DuasIndex[j].equals("Morning")) {
                        alarm_DB._insertDefaultForDuaIndex(DuasIndex[j],"8","0","-1");
                    }else if (DuasIndex[j].equals("Evening")) {
                        alarm_DB._insertDefaultForDuaIndex(DuasIndex[j],"17","0","-1");
                    }else if (DuasIndex[j].equals("Sleep")) {
                        alarm_DB._insertDefaultForDuaIndex(DuasIndex[j],"21","0","-1");
                    }
                }
            }
            c.close();
            // The table is queried again so the rows just inserted are read; the first cursor was
            // counted before the insert.
            c =alarm_DB._getDuaHomeAlarmStatus();
            c.moveToFirst();
            while(!c.isAfterLast()){
                HashMap<String, Integer> map=new HashMap<String, Integer>();
                map.put(INTERVAL, c.getInt(c.getColumnIndex(INTERVAL)));
                map.put("STATUS", c.getInt(c.getColumnIndex("STATUS")));
                listmapDuaHome.add(map);
                c.moveToNext();
            }

            c.close();
            // Each dua-index row becomes a map with its hour, minute and status, for the screens
            // that read listmapDuaIndex.
            c =alarm_DB._getDuaIndexAlarmStatus();
            c.moveToFirst();
            while(!c.isAfterLast()){
                HashMap<String, Integer> map=new HashMap<String, Integer>();
                map.put("DuaIndexHour", c.getInt(c.getColumnIndex("DuaIndexHour")));
                map.put("STATUS", c.getInt(c.getColumnIndex("STATUS")));
                map.put("DuaIndexMin", c.getInt(c.getColumnIndex("DuaIndexMin")));
                listmapDuaIndex.add(map);
                c.moveToNext();
            }
            c.close();
            alarm_DB.close();


            // Whether the download folder exists decides between the first-run download and going
            // straight to MainActivity.
            File f = new File(Environment.getExternalStorageDirectory()+DownloadDuas.rootpath);
            if(!f.exists()) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WelComeActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Default preferences for a fresh install: night mode off, translation and
                // transliteration on. Settings shows these values the next time it opens.
                editor.putBoolean("nightmode",false);
                editor.putBoolean("transliteration",true);
                editor.putBoolean("translation",true);
                editor.commit();
                // The folder is created before the download starts, so a later launch takes the
                // MainActivity branch even if the download has not finished.
                f.mkdir();
                String url= "http://www.duaapp.example/dhikrullah/dhikrullah.zip";
                new DownloadDuas(WelComeActivity.this).execute(url);
            } else {
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                // Closes the splash so Back from MainActivity does not return to it.
                finish();
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.welcome);
        dbhelper = new DBHelper1(this);
        // The lists are static and outlive the activity, so without clearing them a relaunch in
        // the same process would add a second copy of each row.
        listmapDuaHome.clear();
        listmapDuaIndex.clear();
        GetPermissionDirectoryAccess();

    }



    /**
     * Returns true only when an active network exists and reports both available and connected;
     * any exception is printed and gives false.
     */
    private boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean status = false;

        try {
            // Check for network connections
            if (conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isAvailable()
                    && conMgr.getActiveNetworkInfo().isConnected()) {
                status = true;
            }

        } catch (Exception e) {
            System.out.print(e);
        }

        return status;
    }
    /**
     * Returns the device's line number as reported by TelephonyManager, or the string "null" when
     * none is reported.
     */
    public String getMsisdn() {
        String msisdn;
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        msisdn = mTelephonyMgr.getLine1Number();

        if (msisdn == null)
            msisdn = "null";

        return msisdn;

    }


    /**
     * Starts the permission chain: storage first, then READ_PHONE_STATE under request code 30002.
     * The runnable starts only when both are already granted, or straight away below Android M,
     * where permissions are granted at install.
     */
    void GetPermissionDirectoryAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationContext() != null) {
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, the request is made only after
                // the user presses OK in the explanation dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Duas.")
                            .setTitle("Permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            makeRequest();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    makeRequest();
                }

            } else {
                int permissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext(),
                        Manifest.permission.READ_PHONE_STATE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            30002);
                }else{
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            }
        } else {
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }
    protected void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_READWRITE_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Date dt = new Date();
                    // Stores the current time as a GMT string with its spaces removed.
                    installdate = dt.toGMTString().replace(" ", "");

                }

                // This branch opens MainActivity whether or not the permission was granted.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                break;
            }
            case REQUEST_READWRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0
                        || grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Go to Settings > Apps > Dhikrullah > Permission then enable", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_PHONE_STATE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Asks for GET_ACCOUNTS together with READ_PHONE_STATE; the answer arrives
                        // in case 30002.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE},
                                30002);
                    } else {
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }

                }
                // Returns instead of breaking; nothing follows the switch, so both leave the
                // method.
                return;
            }
            case 30002: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0
                        || grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Go to Settings > Apps > Dhikrullah > Permission then enable", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The runnable finishes the activity once it is done with it.
                    Thread thread = new Thread(runnable);
                    thread.start();
                }

            }
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. The first failed delete throws FileNotFoundException, which is an IOException,
     * and stops the walk.
     */
    void deleteDir(File f) throws IOException {
        if (f.isDirectory()) {

            for (File c : f.listFiles())
                deleteDir(c);
        }
        if (!f.delete())
            throw new FileNotFoundException("Failed to delete file: " + f);

    }
}
