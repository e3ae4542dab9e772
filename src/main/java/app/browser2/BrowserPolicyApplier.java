/*
 * Merges the bundles from every injected BundleSource into one Bundle and hands it to
 * AppRestrictionsApplier. Both methods are synchronized so two applies cannot interleave; when
 * sources share a key, the one iterated later wins because putAll overwrites.
 */
package app.browser2;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Set;

import app.restrictions.AppRestrictionsApplier;

public class BrowserPolicyApplier {
    private final AppRestrictionsApplier manager;
    private final Set<BundleSource> providers;

    @Inject
    public BrowserPolicyApplier(AppRestrictionsApplier manager,
                                @BundleSourceSet
                                Set<BundleSource> providers) {
        this.manager = manager;
        this.providers = providers;
    }

    public synchronized void apply() {
        Bundle bundle = new Bundle();
        for (BundleSource source : providers) {
            bundle.putAll(source.getBundle());
        }
        manager.applyRestrictions(bundle);
    }

    public synchronized void applyExcept(BundleSource provider) {
        Bundle bundle = new Bundle();
        for (BundleSource source : providers) {
            // Exclusion is by exact runtime class, not identity, so every source of the given
            // class is skipped.
            if (!provider.getClass().equals(source.getClass())) {
                bundle.putAll(source.getBundle());
            }
        }
        manager.applyRestrictions(bundle);
    }
}
