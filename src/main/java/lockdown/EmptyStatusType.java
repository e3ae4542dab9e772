/*
 * Type literal naming EmptyStatusProvider, used as the binding target in
 * PlatformServiceStatusBaseModule.
 */
package lockdown;

import com.google.inject.TypeLiteral;

public final class EmptyStatusType extends TypeLiteral<EmptyStatusProvider> {}
