/*
 * Answers the availability check by asking the injected GooglePlayService directly, without
 * holding any state or caching a result.
 */
package enrollment.deviceinfo2;

import javax.inject.Inject;

import googleplay.GooglePlayService;

public final class PlayServicesAvailability implements AvailabilityChecker {

    private final GooglePlayService service;

    @Inject
    public PlayServicesAvailability(GooglePlayService googlePlayService) {
        this.service = googlePlayService;
    }

    @Override
    public boolean isAvailable() {
        return this.service.isAvailable();
    }
}
