/*
 * Reacts to call-state callbacks from a TelephonyManager it has been registered with. isIdle
 * starts false and turns true only after an IDLE callback arrives.
 */
package mark.dhikurullah;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

/**
 * Shows a toast for each call-state change and records in isIdle whether the phone is idle.
 */
public class PhoneStateMonitor extends PhoneStateListener {
    Context context;
    boolean isIdle;
    public PhoneStateMonitor(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        super.onCallStateChanged(state, incomingNumber);
        // Each change shows two toasts, the raw state number and then a named one. A state outside
        // the three cases gets only the first toast and leaves isIdle unchanged.
        Toast.makeText(context, "Phone State - "+state, Toast.LENGTH_LONG).show();
        switch (state) {

            case TelephonyManager.CALL_STATE_IDLE:
                Toast.makeText(context, "Phone State is IDLE", Toast.LENGTH_LONG).show();
                isIdle = true;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                Toast.makeText(context, "Call State is OFFHOOK", Toast.LENGTH_LONG).show();
                isIdle = false;
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                Toast.makeText(context, "Phone State is RINGING", Toast.LENGTH_LONG).show();
                isIdle = false;
                break;
        }

    }


}
