/*
 * Pending action dialog fragment that activates a license string passed in its arguments. The
 * license state processor is injected when the host activity is created. The pending action reads
 * the "license" argument and hands it to that processor.
 */
package net.quaritor.mobicontrol.license.fragment;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.license.SamsungLicenseStateProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.PendingActionFragment;

public class ElmLicensePendingActionFragment extends PendingActionFragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(ElmLicensePendingActionFragment.class);

    @Inject
    private SamsungLicenseStateProcessor licenseStateProcessor;

    @Override
    protected void executePendingAction() {
        LOGGER.debug("Activating license");
        Bundle arguments = getArguments();
        // Without arguments there is no license to pass on, so activation is skipped after
        // logging.
        if (arguments == null) {
            LOGGER.error("Unexpected null arguments");
            return;
        }

        // A missing "license" key yields null from the Bundle, and that null is passed to the
        // processor unchanged.
        String license = arguments.getString("license");
        licenseStateProcessor.onLicenseActivationRequest(license);
        LOGGER.debug("Activation done");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection runs after the base call, once the fragment is attached to its activity.
        InjectorAccess.getInjector().injectMembers(this);
    }
}
