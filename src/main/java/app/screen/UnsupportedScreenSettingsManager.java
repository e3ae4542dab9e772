/*
 * ScreenSettings bound by ProfileScreenSettingsModule; it refuses brightness, auto-brightness and
 * timeout queries with a NOT_SUPPORTED SettingsException wrapped as a failed Kotlin Result.
 * Setting the screen-off timeout and rotation is not overridden, so those calls still go to the
 * parent classes.
 */
package app.screen;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.SettingsException;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import kotlin.Result;
import kotlin.ResultKt;

public final class UnsupportedScreenSettingsManager extends ScreenTimeoutSettingsManager {

  private static final String UNSUPPORTED_MESSAGE = "Screen brightness functionality is not supported.";

  @Inject
  public UnsupportedScreenSettingsManager(
      Context context,
      SecureSettingsManager secureSettingsManager
  ) {
    super(context, secureSettingsManager);
  }

  // Wraps a NOT_SUPPORTED settings failure into a result value
  private <T> Object unsupportedResult() {
    // A new exception is built on every call, so each failure has its own stack trace.
    return ResultKt.createFailure(new SettingsException(UNSUPPORTED_MESSAGE, SettingsException.Type.NOT_SUPPORTED));
  }

  @Override
  public Object getBrightness() {
    return unsupportedResult();
  }

  @Override
  public Object setAutoBrightnessEnabled(boolean enabled) {
    return unsupportedResult();
  }

  @Override
  public Object getScreenOffTimeout() {
    return unsupportedResult();
  }

  @Override
  public Object setBrightness(int brightnessValue) {
    return unsupportedResult();
  }

  public static final class Companion { private Companion() {} }
  public static final Companion Companion = new Companion();
}
