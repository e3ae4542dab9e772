/*
 * TypeLiteral for the no-op COPE handler, used as the binding target.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.TypeLiteral;

public final class NoopCopeHandlerTypeLiteral extends TypeLiteral<AfwNoopCope80ManagedDevicePasswordPolicyHandler> {
}
