/*
 * Guice module, limited to API levels up to N_MR1, that binds three qualified TetheringManager
 * keys. UsbTetheringQualifier maps to UsbTetheringDisabler, TetherStateQualifier to
 * BluetoothTetherRegexProvider and WifiTetheringQualifier to WifiTetherRegexProvider. The
 * tethering broadcast receivers inject their manager through these qualifiers, so this mapping
 * decides which implementation each receiver queries.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.tethering.BluetoothTetherRegexProvider;
import app.tethering.TetherStateQualifier;
import app.tethering.TetheringManager;
import app.tethering.UsbTetheringDisabler;
import app.tethering.UsbTetheringQualifier;
import app.tethering.WifiTetherRegexProvider;
import app.tethering.WifiTetheringQualifier;

/**
 * {@link TetheringManagerModule2} used for Android <= 7 Nougat.
 *
 * @see TetheringManager
 */
@ModuleMarker
@VersionRange(max = Build.VERSION_CODES.N_MR1)
@ModuleId("tethering-manager")
public final class TetheringManagerModule2 extends AbstractModule {

    @Override
    protected void configure() {
        // Each qualifier forms a distinct key, so the three bindings do not clash even though they
        // share the TetheringManager type.
        bind(TetheringManager.class).annotatedWith(UsbTetheringQualifier.class).to(UsbTetheringDisabler.class);
        bind(TetheringManager.class).annotatedWith(TetherStateQualifier.class).to(BluetoothTetherRegexProvider.class);
        bind(TetheringManager.class).annotatedWith(WifiTetheringQualifier.class).to(WifiTetherRegexProvider.class);
    }
}
