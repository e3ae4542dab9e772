/*
 * Type literal for LockdownStatus, used as the binding key in PlatformServiceStatusModule.
 */
package lockdown;

import com.google.inject.TypeLiteral;

public final class StatusProviderType extends TypeLiteral<LockdownStatus> {}
