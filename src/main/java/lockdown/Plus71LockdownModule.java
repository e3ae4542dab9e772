/*
 * Lockdown module for Android 7.1 and later that keeps the LockdownModule bindings but binds the
 * lockdown processor to Plus71LockdownProcessor as a singleton.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import net.quaritor.mobicontrol.lockdown.Plus71LockdownProcessor;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.N_MR1)
@ModuleId("lockdown")
public class Plus71LockdownModule extends LockdownModule {
  @Override
  protected void bindLockdownProcessor() {
    bind(LockdownController3.class).to(Plus71LockdownProcessor.class).in(Singleton.class);
  }
}
