/*
 * Binds NetworkTypeDetector to TelephonyListenerNetworkType as a singleton, so all injections
 * share one detector. The module carries the cellular-info id and a minimum version of R.
 */
package app.netinfo;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId(value = "cellular-info")
public final class CellularInfoModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(NetworkTypeDetector.class).to(TelephonyListenerNetworkType.class).in(Singleton.class);
    }
}
