/*
 * Drives the Knox RestrictionPolicy non-market-app switch behind UnknownSourcesManager. The
 * argument means "disabled" and is negated before it reaches the policy. isAllowed negates the
 * policy's answer in the same way.
 */
package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import kotlin.jvm.internal.Intrinsics;
import app.logging.LogEntry;
import app.logging.LogRegistry;

public final class KnoxUnknownSourcesControl implements UnknownSourcesManager {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KnoxUnknownSourcesControl(RestrictionPolicy restrictionPolicy) {
        // The Kotlin check throws at injection time if restrictionPolicy is null.
        Intrinsics.checkNotNullParameter(restrictionPolicy, "restrictionPolicy");
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public void setAllowed(boolean disabled) {
        LogRegistry.register(new LogEntry("DisableUnknownSources", !disabled));
        this.restrictionPolicy.setAllowNonMarketApps(!disabled);
    }

    @Override
    public boolean isAllowed() {
        return !this.restrictionPolicy.isNonMarketAppAllowed();
    }
}
