/*
 * Implements MockLocationSetting directly over an injected RestrictionPolicy, with no stored
 * setting and no inversion. Reads return isMockLocationEnabled as it is. Writes log a
 * DisableMockLocations entry carrying the requested value, then pass that same value to
 * setMockLocation.
 */
package app.featuredisable;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.MockLocationSetting;
import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.samsung.android.knox.restriction.RestrictionPolicy;

import javax.inject.Inject;

public class MockLocationRestriction implements MockLocationSetting {
    private final RestrictionPolicy policy;

    @Inject
    public MockLocationRestriction(RestrictionPolicy policy) {
        this.policy = policy;
    }

    @Override
    public boolean isMockLocationsEnabled() throws FeatureControlException {
        return this.policy.isMockLocationEnabled();
    }

    @Override
    public void setMockLocationsEnabled(boolean enabled) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableMockLocations", enabled));
        this.policy.setMockLocation(enabled);
    }



}
