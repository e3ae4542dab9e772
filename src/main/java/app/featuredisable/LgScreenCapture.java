/*
 * Singleton RestrictionFeature over LGMDMManager's screen-capture allowance for the admin
 * component, with no inversion: enable allows capture, disable forbids it, and isEnabled reads the
 * allowance back.
 */
package app.featuredisable;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.RestrictionFeature;
import app.logging.LogEntry;
import app.logging.LogRegistry;

@Singleton
public class LgScreenCapture implements RestrictionFeature {
  private final LGMDMManager galbeRiaManager;
  private final ComponentName adminComponent;

  @Inject
  public LgScreenCapture(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent) {
    this.galbeRiaManager = galbeRiaManager;
    this.adminComponent = adminComponent;
  }

  private void applyScreenCaptureState(boolean enabled) {
    // Each change is recorded in LogRegistry with the new allowance before it is applied; failures
    // from the manager are not caught here.
    LogRegistry.register(new LogEntry("DisableScreenCapture", enabled));
    galbeRiaManager.setAllowScreenCapture(adminComponent, enabled);
  }

  @Override
  public boolean isEnabled() {
    return galbeRiaManager.getAllowScreenCapture(adminComponent);
  }

  @Override
  public void disable() {
    applyScreenCaptureState(false);
  }

  @Override
  public void enable() {
    applyScreenCaptureState(true);
  }
}
