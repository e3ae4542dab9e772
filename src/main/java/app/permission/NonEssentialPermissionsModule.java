/*
 * Provides, on Tiramisu and up, the named set of permissions that handlers leave out of their
 * pending lists.
 */
package app.permission;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import kotlin.collections.SetsKt;

@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@ServiceMarker
@ModuleId("non-essential-permissions")
public final class NonEssentialPermissionsModule extends AbstractModule {

    @Override
    protected void configure() {
        // A mutable set holding audio recording and notification posting; handlers injected with
        // this name skip both when listing pending permissions.
        bind(new NonEssentialPermissionsKey()).annotatedWith(
                Names.named("non essential permissions")).toInstance(SetsKt.mutableSetOf(new String[]{
                        "android.permission.RECORD_AUDIO",
                        "android.permission.POST_NOTIFICATIONS"}));
    }
}
