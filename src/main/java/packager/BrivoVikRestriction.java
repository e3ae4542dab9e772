package packager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import devicepolicy2.DisableBrivoVik;

/**
 * Sets and clears the verify apps restriction.
 */
public class BrivoVikRestriction implements PackageLifecycleCallbacks {

    private static final Logger LOG = LoggerFactory.getLogger(BrivoVikRestriction.class);

    private final DisableBrivoVik restrictionService;

    @Inject
    public BrivoVikRestriction(final DisableBrivoVik restrictionService) {
        this.restrictionService = restrictionService;
    }

    /**
     * Failures are only logged, so package installation carries on either way.
     */
    @Override
    public void onStart() {
        try {
            restrictionService.apply();
        } catch (FeatureControlException e) {
            LOG.error("Could not set Verify apps restriction", e);
        }
    }

    /**
     * Clears the restriction by setting the feature state to true. Failures are only logged.
     */
    @Override
    public void onStop() {
        try {
            restrictionService.setFeatureState(true);
        } catch (FeatureControlException e) {
            LOG.error("Could not clear Verify apps restriction", e);
        }
    }
}
