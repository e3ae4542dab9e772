/*
 * Reports whether the device is configured and whether provisioning is complete, by passing the
 * injected Context to ProvisioningStatus.
 */
package app.util2;

import android.content.Context;

import com.google.inject.Inject;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({"squid:MaximumInheritanceDepth", "PMD.LongVariable"})
public final class DeviceStateCheck implements CompletionCheck {

    private final Context context;

    @Inject
    public DeviceStateCheck(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean isUnconfigured() {
        try {
            // Inverts isConfigured, so true means not configured yet. Whatever isConfigured
            // throws, checked exceptions included, propagates unwrapped.
            return !ProvisioningStatus.isConfigured(context);
        } catch (Throwable th) {
            // rethrowUnchecked throws on every call, so this throw statement is never reached. It
            // only lets the method end without a return value.
            throw rethrowUnchecked(th);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean isComplete() {
        // Unlike isUnconfigured, this method catches nothing. The fixed second argument false is
        // interpreted by ProvisioningStatus.
        return ProvisioningStatus.isComplete(context, false);
    }

    // Rethrows any exception unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown as is, and
        // callers don't have to declare it.
        throw (T) thrown;
    }
}
