/*
 * Answers whether the agent is enrolled by handing the injected value lookup to the enrollment
 * status check, so the result depends entirely on what that storage holds.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import app.kickoff.EnrollmentStatus;

import app.util2.ValueLookup;

public class DefaultEnrollmentStatusRetriever implements EnrollmentStatusRetriever {

    private final ValueLookup deviceStorageProvider;

    @Inject
    public DefaultEnrollmentStatusRetriever(ValueLookup deviceStorageProvider) {
        this.deviceStorageProvider = deviceStorageProvider;
    }

    @Override
    public boolean isAgentEnrolled() {
        return EnrollmentStatus.isEnrolled(deviceStorageProvider);
    }
}
