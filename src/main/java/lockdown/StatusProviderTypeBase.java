/*
 * Type literal for LockdownStatus, used as the binding key in PlatformServiceStatusBaseModule.
 */
package lockdown;

import com.google.inject.TypeLiteral;

public final class StatusProviderTypeBase extends TypeLiteral<LockdownStatus> {}
