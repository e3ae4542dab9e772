/*
 * Same module as TelephonyInfoModule3, with the same module id and a higher minimum API level. It
 * differs only in binding the named base TelephonyInfo to MultiSimTelephonyInfo.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("telephony-info-decorator")
public class TelephonyInfoModuleApi23 extends TelephonyInfoModule3 {

    @Override
    protected void bindTelephonyInfoBase() {
        bind(TelephonyInfo.class).annotatedWith(Names.named("TelephonyInfo.base")).to(MultiSimTelephonyInfo.class).in(Singleton.class);
    }
}
