/*
 * Handler for Android 8.0 and newer that adds delegated-scope support on top of the Android 5.0
 * handler by calling DevicePolicyManager.getDelegatedScopes and setDelegatedScopes with the admin
 * component. Both methods catch SecurityException and IllegalArgumentException, log them, and turn
 * them into a neutral result (an empty list or false) instead of throwing. Other exceptions still
 * reach the caller. Every other handler method is inherited unchanged.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DevicePolicyManagerHandler} implementation which relies on Android 8.0 methods.
 *
 * @see Android80DevicePolicyManagerHandlerModule
 */
public class Android80DevicePolicyManagerHandler extends Android50DevicePolicyManagerHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(Android80DevicePolicyManagerHandler.class);
    /**
     * Kept here because the delegated-scope calls need the admin component as their first
     * argument.
     */
    private final ComponentName admin;

    @Inject public Android80DevicePolicyManagerHandler(
            @Admin final ComponentName admin,
            final DevicePolicyManager devicePolicyManager
    ) {
        super(admin, devicePolicyManager);
        this.admin = admin;
    }

    /**
     * Passes scope as the second platform argument; when one of the two caught exceptions is
     * thrown, the caller gets an empty list instead of an exception.
     */
    @Override
    public List<String> getDelegatedScopes(final String scope) {
        // Default result, returned unchanged when the platform call throws before the assignment
        // below.
        List<String> scopes = new ArrayList<>();
        try {
            scopes = devicePolicyManager.getDelegatedScopes(admin, scope);
            LOGGER.debug("got: {} to {}", scopes, scope);
        } catch (SecurityException e) {
            LOGGER.error("Failed to get scopes for: {}", scope, e);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Failed to get scope for: {}", scope, e);
        }
        return scopes;
    }

    @Override
    public boolean setDelegatedScopes(final String packageName, final List<String> scopes) {
        // Starts true and turns false only in a catch block, so a call that returns normally
        // counts as success.
        boolean success = true;
        try {
            LOGGER.debug("setting: {} to {}", packageName, scopes);
            devicePolicyManager.setDelegatedScopes(admin, packageName, scopes);
        } catch (SecurityException e) {
            LOGGER.error("Failed to delegate scope for: {}", packageName, e);
            success = false;
        } catch (IllegalArgumentException e) {
            LOGGER.error("Failed to delegate scope for: {}", packageName, e);
            success = false;
        }
        return success;
    }
}
