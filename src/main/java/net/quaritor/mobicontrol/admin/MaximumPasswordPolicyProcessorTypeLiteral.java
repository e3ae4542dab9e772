package net.quaritor.mobicontrol.admin;

import com.google.inject.TypeLiteral;

/**
 * Named TypeLiteral that captures MaximumPasswordPolicyProcessor as a Guice binding key.
 */
public final class MaximumPasswordPolicyProcessorTypeLiteral extends TypeLiteral<MaximumPasswordPolicyProcessor> {
}
