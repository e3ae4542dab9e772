package net.quaritor.mobicontrol.start;

import android.content.RestrictionsManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRestrictionsManager;

/**
 * Robolectric's RestrictionsManager answers null while no restrictions were set; Android answers
 * an empty bundle. This makes the Robolectric device answer as Android does (robolectric.properties
 * installs it for every test).
 */
@Implements(RestrictionsManager.class)
public class AndroidRestrictionsManagerShadow extends ShadowRestrictionsManager {
    @Implementation
    @Override
    protected Bundle getApplicationRestrictions() {
        Bundle restrictions = super.getApplicationRestrictions();
        return restrictions != null ? restrictions : new Bundle();
    }
}
