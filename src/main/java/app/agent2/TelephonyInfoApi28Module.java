/*
 * From API 28 (P), binds the base TelephonyInfo, named TelephonyInfo.base, to a singleton
 * EmbeddedSimTelephonyInfo; the other bindings come from TelephonyInfoModule.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("telephony-info-decorator")
public class TelephonyInfoApi28Module extends TelephonyInfoModule {
    @Override
    protected void bindBaseTelephonyInfo() {
        bind(TelephonyInfo.class).annotatedWith(Names.named("TelephonyInfo.base")).to(EmbeddedSimTelephonyInfo.class).in(Singleton.class);
    }
}
