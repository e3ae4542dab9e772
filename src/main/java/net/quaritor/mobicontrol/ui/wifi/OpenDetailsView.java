/*
 * Detail view for open networks: it has no inputs, so it always reports valid content and neither
 * reads from nor writes to the settings. Only the base class's show and hide behaviour applies.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.widget.LinearLayout;

import app.util2.Preconditions2;

import wifi.NetworkSettingsBuilder;
import wifi.WifiSettings2;

public class OpenDetailsView
        extends SecurityDetailsView {

    public OpenDetailsView(final LinearLayout layout, final ModificationListener modificationListener) {
        super(layout, modificationListener);
        Preconditions2.checkNotNullWithMessage(modificationListener, "listener parameter can't be null.");
    }

    @Override
    public void updateUi(final WifiSettings2 wifiSettings) {
        // nothing to update
    }

    @Override
    public boolean isContentValid() {
        // No fields means nothing can be missing, so an open network is always ready to save.
        return true;
    }

    @Override
    public void updateWifiSettings(NetworkSettingsBuilder builder) {
        // nothing to update
    }
}
