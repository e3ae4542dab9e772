package net.quaritor.mobicontrol.admin;

import com.google.inject.TypeLiteral;

/**
 * Named TypeLiteral that captures CopeManagedDeviceMaximumPasswordPolicyProcessor as a Guice
 * binding target.
 */
public final class CopeManagedDeviceMaximumPasswordPolicyProcessorTypeLiteral extends TypeLiteral<CopeManagedDeviceMaximumPasswordPolicyProcessor> {
}
