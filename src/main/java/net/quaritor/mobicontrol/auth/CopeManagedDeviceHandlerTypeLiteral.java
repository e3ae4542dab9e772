/*
 * TypeLiteral for CopeManagedDevicePasswordPolicyHandler, used as the binding key for that
 * handler.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.TypeLiteral;

public final class CopeManagedDeviceHandlerTypeLiteral extends TypeLiteral<CopeManagedDevicePasswordPolicyHandler> {
}
