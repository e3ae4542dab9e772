/*
 * Turns allow, block and clear requests into encoded Play policy tokens and hands each one to the
 * Android DevicePolicyManager as an application restriction for the Play Store package. Each
 * public method encodes through PlayPolicyTokenCodec and then goes through one shared write path.
 * That path reports success as a boolean and turns a SecurityException into false.
 */
package ixbelio;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Implementation of allow/block list restriction using DevicePolicyManager API.
 *  The encoded policy is set as an application restriction of the Play Store.
 */
public class DevicePolicyRestrictor implements PersonalPlayRestrictor {

    private static final Logger LOG = LoggerFactory.getLogger(DevicePolicyRestrictor.class);

    /**
     * Package whose application restrictions receive the token; RESTRICTION_KEY is the only key
     * put in the bundle.
     */
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final String RESTRICTION_KEY = "device_local_policy_personal";

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public DevicePolicyRestrictor (final DevicePolicyManager devicePolicyManager,
                                   @Admin final ComponentName adminComponent) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Builds a fresh one-key bundle on each call. setApplicationRestrictions replaces the whole
     * bundle for the package, so the latest list or clear token wins. A SecurityException, which
     * DevicePolicyManager raises when the component may not set restrictions, is logged and
     * returned as false; other exceptions propagate.
     */
    private boolean applyRestriction(String policyString) {
        final Bundle bundle = new Bundle();
        bundle.putString(RESTRICTION_KEY, policyString);

        try {
            devicePolicyManager.setApplicationRestrictions(adminComponent, VENDING_PACKAGE, bundle);
            return true;
        } catch (SecurityException exc) {
            LOG.error("Failed to apply policy", exc);
        }
        return false;
    }

    @Override
    public boolean setBlockList(final List<String> packages) {
        LOG.debug("Writing BlockList");

        String tokenValue = PlayPolicyTokenCodec.encodeBlockList(packages);

        return applyRestriction(tokenValue);
    }

    @Override
    public boolean setAllowList(final List<String> packages) {
        LOG.debug("Writing AllowList");

        String tokenValue = PlayPolicyTokenCodec.encodeAllowList(packages);
        return applyRestriction(tokenValue);
    }

    @Override
    public boolean clearRestrictions() {
        LOG.debug("Remove AllowList/BlockList restrictions");

        // Clearing writes a token with an unspecified availability and no packages rather than
        // removing the key.
        String tokenValue = PlayPolicyTokenCodec.encodeClear();
        return applyRestriction(tokenValue);
    }

}
