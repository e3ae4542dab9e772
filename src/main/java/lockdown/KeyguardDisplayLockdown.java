/*
 * Kiosk toggle that adds a status-bar overlay to the inherited LockdownDelegate enable and disable
 * steps. The overlay is shown before super.enable() and removed before super.disable(), using the
 * injected context, display and keyguard managers and lockdown settings. LockdownHelperModule2
 * binds KioskToggle to this class.
 */
package lockdown;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class KeyguardDisplayLockdown extends LockdownDelegate {
  private final Context context;
  private final StatusBarOverlay lockdownController;
  private final LockdownSettingsStore lockdownStorage;
  private final KeyguardManager keyguardManager;
  private final DisplayManager displayManager;

  @Inject
  public KeyguardDisplayLockdown(Context context,
                                 CollapsePanelService collapsePanelService,
                                 StatusBarOverlay lockdownController,
                                 KeyguardManager keyguardManager,
                                 DisplayManager displayManager,
                                 LockdownSettingsStore lockdownStorage) {
    super(collapsePanelService);
    this.context = context;
    this.lockdownController = lockdownController;
    this.lockdownStorage = lockdownStorage;
    this.keyguardManager = keyguardManager;
    this.displayManager = displayManager;
  }

  @Override
  public void disable() {
    lockdownController.removeOverlay();
    super.disable();
  }

  @Override
  public void enable() {
    // The overlay gets the settings store and both managers, so what it shows is decided inside
    // StatusBarOverlay, not here.
    lockdownController.showOverlay(context, displayManager, keyguardManager, lockdownStorage);
    super.enable();
  }
}
