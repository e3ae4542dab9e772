package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

/**
 * The platform's list of emergency numbers (TelephonyManager from Android 10, PhoneNumberUtils
 * before).
 */
public class AndroidEmergencyNumberVerifier implements EmergencyNumberVerifier {
    private final Context context;

    @Inject
    public AndroidEmergencyNumberVerifier(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isEmergencyNumber(String number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getSystemService(TelephonyManager.class).isEmergencyNumber(number);
        }
        return PhoneNumberUtils.isEmergencyNumber(number);
    }
}
