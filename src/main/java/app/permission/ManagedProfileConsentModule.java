/*
 * Binds the named set consent_requiring_permissions, holding only background location access, for
 * Google managed profiles from Android Q. It uses its own type literal and the same mutable single
 * instance for all consumers.
 */
package app.permission;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.Set;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import kotlin.collections.SetsKt;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("consent-requiring-permissions")

public final class ManagedProfileConsentModule extends AbstractModule {
    /**
     * Subclassing TypeLiteral keeps the Set<String> type argument available at runtime for the
     * Guice binding key.
     */
    public static final class ManagedProfileStringSetTypeLiteral extends TypeLiteral<Set<String>> {
        ManagedProfileStringSetTypeLiteral() {
        }
    }

    @Override
    protected void configure() {
        bind(new ManagedProfileStringSetTypeLiteral())
                .annotatedWith(Names.named("consent_requiring_permissions"))
                .toInstance(SetsKt.mutableSetOf(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}));
    }
}
