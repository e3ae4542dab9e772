/*
 * Binds a named string set holding only background location access, for companion managed profiles
 * from Android Q. Consumers inject Set<String> qualified with the name
 * consent_requiring_permissions.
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

@RecipeGroup(DeviceModel2.COMPANION_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.COMPANION)
@ModuleId("consent-requiring-permissions")
public final class ConsentPermissionsModule extends AbstractModule {
    /**
     * A concrete TypeLiteral subclass keeps the Set<String> type argument at runtime, so Guice can
     * build the binding key for it.
     */
    public static final class StringSetTypeLiteral extends TypeLiteral<Set<String>> {
        StringSetTypeLiteral() {
        }
    }

    @Override
    protected void configure() {
        // One mutable set instance serves every injection point, so a change made through one
        // consumer is seen by all others.
        bind(new StringSetTypeLiteral())
                .annotatedWith(Names.named("consent_requiring_permissions"))
                .toInstance(SetsKt.mutableSetOf(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}));
    }
}
