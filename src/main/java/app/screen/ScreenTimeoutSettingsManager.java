/*
 * SystemScreenSettings variant that writes the screen-off timeout to the system setting
 * screen_off_timeout through SecureSettingsManager, then reads the stored value back and logs it,
 * so the log shows what the system actually kept. For example, 30000 is written as the string
 * "30000".
 */
package app.screen;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenTimeoutSettingsManager extends SystemScreenSettings {
  /**
   * Empty holder with a private constructor; it carries no state.
   */
  public static final Companion Companion = new Companion();
  private static final Logger logger;
  private static final String SCREEN_OFF_TIMEOUT = "screen_off_timeout";
  private final SecureSettingsManager secureSettingsManager;

  @Inject
  public ScreenTimeoutSettingsManager(Context context, SecureSettingsManager secureSettingsManager) {
    super(context);
    this.secureSettingsManager = secureSettingsManager;
  }

  @Override
  public void setScreenOffTimeout(long screenOffTimeoutValue) {
    secureSettingsManager.writeSystemSetting(SCREEN_OFF_TIMEOUT, String.valueOf(screenOffTimeoutValue));
    logger.info("Screen timeout set to {}", secureSettingsManager.readSystemSettingString(SCREEN_OFF_TIMEOUT));
  }

  public static final class Companion {
    private Companion() {}
  }

  static {
    logger = LoggerFactory.getLogger(ScreenTimeoutSettingsManager.class);
  }
}
