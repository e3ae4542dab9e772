package net.quaritor.mobicontrol.feature.application;

import android.app.AppOpsManager;

import permission.appops.AppOpsClient;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.MockLocationSetting;

import app.exceptions2.SettingsException2;

public class SotiSyveTro110DisableMockLocationsManager implements MockLocationSetting {
    private static final Logger LOGGER = LoggerFactory.getLogger(SotiSyveTro110DisableMockLocationsManager.class);

    private final AppOpsClient sotiAppOpsPolicy;

    @Inject
    public SotiSyveTro110DisableMockLocationsManager(final AppOpsClient sotiAppOpsPolicy) {
        this.sotiAppOpsPolicy = sotiAppOpsPolicy;
    }

    @Override
    public boolean isMockLocationsEnabled() {
        boolean mockLocationsEnabled;
        try {
            mockLocationsEnabled =
                    sotiAppOpsPolicy.getGlobalMode(AppOpsManager.OPSTR_MOCK_LOCATION) != AppOpsManager.MODE_ERRORED;
        } catch (SettingsException2 exception) {
            LOGGER.error("Exception thrown", exception);
            mockLocationsEnabled = false;
        }
        return mockLocationsEnabled;
    }

    /**
     * Disallows mock locations for all packages; the argument is ignored.
     */
    @Override
    public void setMockLocationsEnabled(final boolean enable) {
        try {
            sotiAppOpsPolicy.setModeForAll(AppOpsManager.OPSTR_MOCK_LOCATION, AppOpsManager.MODE_ERRORED);
        } catch (SettingsException2 exception) {
            LOGGER.error("Exception thrown", exception);
        }
    }
}
