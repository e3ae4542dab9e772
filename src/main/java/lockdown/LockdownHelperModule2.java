/*
 * Helper module for API 21 and later that binds three types as singletons: the status-bar
 * processor itself, KioskToggle to KeyguardDisplayLockdown, and StatusBarOverlay through
 * StatusBarOverlayProvider.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = android.os.Build.VERSION_CODES.LOLLIPOP)
@ModuleId("lockdown-helper")
public class LockdownHelperModule2 extends LockdownModule2 {
  @Override
  protected void bindTaskHelper() {
    bind(Generic50LockdownStatusBarProcessor.class).in(Singleton.class);
    bind(KioskToggle.class).to(KeyguardDisplayLockdown.class).in(Singleton.class);
    bind(StatusBarOverlay.class).toProvider(StatusBarOverlayProvider.class).in(Singleton.class);
  }
}
