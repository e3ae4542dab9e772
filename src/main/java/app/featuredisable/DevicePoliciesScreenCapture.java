/*
 * Implements RestrictionFeature through DevicePolicies for the admin component, where true means
 * screen capture is allowed. Writes log the requested state, then set the screenshot-disabled flag
 * to its inverse and wrap any failure in FeatureControlException.
 */
package app.featuredisable;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionFeature;
import app.logging.LogEntry;
import app.logging.LogRegistry;

public class DevicePoliciesScreenCapture implements RestrictionFeature {
  private static final Logger logger = LoggerFactory.getLogger(DevicePoliciesScreenCapture.class);

  private final DevicePolicies devicePolicies;
  private final ComponentName adminComponent;

  @Inject
  public DevicePoliciesScreenCapture(DevicePolicies devicePolicies, @Admin ComponentName adminComponent) {
    this.devicePolicies = devicePolicies;
    this.adminComponent = adminComponent;
  }

  private void applyScreenshotDisabled(boolean enabled) throws FeatureControlException {
    // Logged before the device call, so an entry is recorded even when that call then fails.
    LogRegistry.register(new LogEntry("DisableScreenCapture", enabled));
    try {
      devicePolicies.setScreenshotDisabled(adminComponent, !enabled);
    } catch (Throwable t) {
      logger.warn("error setting state", t);
      throw new FeatureControlException(t);
    }
  }

  @Override
  public boolean isEnabled() {
    try {
      return !devicePolicies.isScreenshotDisabled(adminComponent);
    } catch (Throwable t) {
      logger.warn("error getting state", t);
    }
    // A failed read is logged and reported as capture allowed rather than thrown.
    return true;
  }

  @Override
  public void disable() throws FeatureControlException {
    // Passing false here sets the screenshot-disabled flag to true.
    applyScreenshotDisabled(false);
  }

  @Override
  public void enable() throws FeatureControlException {
    applyScreenshotDisabled(true);
  }
}
