/*
 * A startup step that, once its base initialization has run, launches the activity named by the
 * given component as a main launcher entry through the injected context. Any failure while
 * starting it is logged and swallowed, so initialize returns normally either way.
 */
package app.kickoff;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.splash.ReadyListener;
import app.util2.ValueLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfwLauncherActivity extends StartupActivity {

  public static final LauncherCompanion Companion = new LauncherCompanion();

  private static final Logger log2 = LoggerFactory.getLogger(AfwLauncherActivity.class);

  private final ComponentName component;
  /**
   * Field-injected. If it is still null when initialize runs, the resulting exception is caught
   * and only logged.
   */
  @Inject
  public Context context;


  public AfwLauncherActivity(Activity activity, ReadyListener listener, Intent intent, ValueLookup deviceStorageProvider, ComponentName component) {
    super(activity, listener, intent, deviceStorageProvider);
    this.component = component;
  }

  public final Context getContext() {
    return context;
  }

  public final void setContext(Context context) {
    this.context = context;
  }

  @Override
  protected void initialize() {
    super.initialize();
    try {
      final Intent launcherIntent = new Intent("android.intent.action.MAIN");
      launcherIntent.addCategory("android.intent.category.LAUNCHER");
      // Setting the component makes the intent explicit, so only that activity is started rather
      // than whichever launcher would resolve.
      launcherIntent.setComponent(this.component);
      // The context is the application's: Android starts an activity from it only in a new task.
      launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(launcherIntent);
    } catch (Exception e) {
      log2.error("Unexpected exception", e);
    }
  }

  public static final class LauncherCompanion {
    private LauncherCompanion() {
    }
  }
}
