/*
 * Guice type token for binding UnlockDeviceCommandHelper by its generic type.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.auth.command.UnlockDeviceCommandHelper;

public final class UnlockDeviceCommandHelperTypeLiteral extends TypeLiteral<UnlockDeviceCommandHelper> {}
