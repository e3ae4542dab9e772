/*
 * Fills the shared name-to-code table that AppOpsControllerImpl uses to turn operation strings
 * into integer op codes. Keys are either literal "android:" strings or AppOpsManager OPSTR
 * constants, and the values are the ints passed to AppOpsManager's int-based calls.
 */
package permission.appops;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
class AppOpCodes23 extends AppOpCodes{

	/**
	 * Runs after the base class has created the empty map, and subclasses such as AppOpCodes26 run
	 * it before adding their own entries. Because the table is a HashMap, putting an existing key
	 * again replaces its code.
	 */
	AppOpCodes23() {
    //Op codes
    opCodes.put("android:read_contacts", 4);
    opCodes.put("android:write_contacts",5);
    opCodes.put("android:read_call_log", 6);
    opCodes.put("android:write_call_log", 7);
    opCodes.put("android:read_calendar", 8);
    opCodes.put("android:write_calendar",9);
    opCodes.put("android:call_phone",13);
    opCodes.put("android:read_sms", 14);
    opCodes.put("android:receive_sms", 16);
    opCodes.put("android:receive_mms",18);
    opCodes.put("android:receive_wap_push",19);
    opCodes.put("android:send_sms",20);
    opCodes.put("android:camera",26);
    opCodes.put("android:record_audio",27);
    opCodes.put("android:read_phone_state",51);
    opCodes.put("android:add_voicemail", 52);
    opCodes.put("android:use_sip", 53);
    opCodes.put("android:use_fingerprint",55);
    opCodes.put("android:body_sensors",56);
    opCodes.put("android:read_cell_broadcasts", 57);
    opCodes.put(AppOpsManager.OPSTR_MOCK_LOCATION,58);
    opCodes.put(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE,59);
    opCodes.put(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE,60);

    opCodes.put(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, 24);
    opCodes.put(AppOpsManager.OPSTR_WRITE_SETTINGS, 23);
    opCodes.put(AppOpsManager.OPSTR_GET_ACCOUNTS, 62);

    //pre-defined op codes
    opCodes.put(AppOpsManager.OPSTR_COARSE_LOCATION, 0);
	  opCodes.put(AppOpsManager.OPSTR_FINE_LOCATION, 1);
    opCodes.put(AppOpsManager.OPSTR_MONITOR_LOCATION, 41);
    opCodes.put(AppOpsManager.OPSTR_MONITOR_HIGH_POWER_LOCATION, 42);
    opCodes.put(AppOpsManager.OPSTR_GET_USAGE_STATS, 43);
    opCodes.put("android:activate_vpn", 47);
  }
}
