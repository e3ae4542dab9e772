/*
 * MobileDataService backed directly by the platform TelephonyManager. Both methods pass straight
 * through and leave AppOpsException out of their throws clauses, so callers holding this concrete
 * type need not catch it.
 */
package mobiledata;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

@TargetApi(Build.VERSION_CODES.M)
public class TelephonyMobileDataService implements MobileDataService {
  private final TelephonyManager telephonyManager;

  TelephonyMobileDataService(Context context) {
    // Looked up once at construction. The constructor is package-private, so code outside the
    // package cannot construct this class directly.
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  @Override
  public boolean isDataEnabled() {
    return telephonyManager.getDataEnabled();
  }

  @SuppressLint("NewApi")
  @Override
  public void setMobileDataEnabled(boolean enable) {
    telephonyManager.setDataEnabled(enable);
  }
}
