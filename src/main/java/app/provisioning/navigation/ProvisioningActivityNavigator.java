/*
 * Points both back navigations at the provisioning activity, with or without extras, using the
 * literal flag 8 plus CLEAR_TOP and NEW_TASK. navigateToMain starts nothing and instead reports a
 * failure through Preconditions.fail.
 */
package app.provisioning.navigation;

import android.content.Context;
import android.content.Intent;

import com.google.common.collect.ImmutableSet;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.preconditions.Preconditions;

public class ProvisioningActivityNavigator extends ActivityNavigator {

    private static final String provisioningActivityClassName = "net.quaritor.mobicontrol.common.kickoff.services.ProvisioningActivity";
    /**
     * NEW_TASK lets the start succeed from a context that is not an activity.
     */
    private static final Set<Integer> provisioningFlags = ImmutableSet.of(8, Intent.FLAG_ACTIVITY_CLEAR_TOP,
            Intent.FLAG_ACTIVITY_NEW_TASK);

    public ProvisioningActivityNavigator(WeakReference<Context> contextReference) {
        super(contextReference);
    }

    @Override
    public void navigateBackWithExtras(Map<String, String> extras) {
        startActivity(provisioningActivityClassName, provisioningFlags, extras);
    }

    @Override
    public void navigateBack() {
        startActivity(provisioningActivityClassName, provisioningFlags, Collections.emptyMap());
    }

    @Override
    public void navigateToMain() {
        Preconditions.fail("Provisioning flow should never navigate to main screen");
    }
}
