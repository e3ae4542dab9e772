/*
 * Keeps a single boolean in a SecurePreferences file; it says whether certificates must be
 * restored and defaults to false until it is set. Both accessors are synchronized on the instance,
 * so a read never interleaves with a write made through the same object.
 */
package certificate;

import android.content.Context;

import app.util2.PreferenceEditor;
import app.util2.SecurePreferences;

import com.google.inject.Inject;

public class CertificateRestorePreference {

  private static final String PREFS_NAME = "CertificateRestoreOnResetPassword";
  private static final String KEY_ENFORCE_RESTORE = "enforceCertificateRestore";
  private final SecurePreferences settings;

  @Inject
  public CertificateRestorePreference(Context context) {
    this.settings = new SecurePreferences(PREFS_NAME, context);
  }

  public synchronized boolean isRestoreEnforced() {
    return settings.getBoolean(KEY_ENFORCE_RESTORE, false);
  }

  public synchronized void setRestoreEnforced(boolean flag) {
    // The flag is written by applying a one-entry editor, so later reads through these settings
    // see the new value.
    settings.apply(new PreferenceEditor(false).putBoolean(KEY_ENFORCE_RESTORE, flag));
  }
}
