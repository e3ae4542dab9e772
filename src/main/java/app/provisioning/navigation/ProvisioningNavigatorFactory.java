/*
 * Wraps the context weakly in a ProvisioningActivityNavigator. Unlike the sibling factories, it
 * does not reject a null context.
 */
package app.provisioning.navigation;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ProvisioningNavigatorFactory implements NavigatorFactory {
    @Override
    public FlowNavigator create(Context context) {
        return new ProvisioningActivityNavigator(new WeakReference<>(context));
    }
}
