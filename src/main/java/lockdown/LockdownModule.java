/*
 * Lockdown module for Lollipop and later that binds the blacklist lockdown source to
 * BlacklistLockdownManager2 and the lockdown processor to LockdownManagerImpl, both as singletons.
 * Plus71LockdownModule extends it and replaces only the processor binding.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import net.quaritor.mobicontrol.lockdown.LockdownManagerImpl;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("lockdown")
public class LockdownModule extends LockdownModule3 {
  @Override
  protected void bindForegroundTrackers() {
    bind(LockdownBlacklistSource.class).to(BlacklistLockdownManager2.class).in(Singleton.class);
  }

  @Override
  protected void bindLockdownProcessor() {
    bind(LockdownController3.class).to(LockdownManagerImpl.class).in(Singleton.class);
  }
}
