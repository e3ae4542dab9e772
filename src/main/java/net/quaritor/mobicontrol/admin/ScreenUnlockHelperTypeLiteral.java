/*
 * Guice type token that lets modules bind ScreenUnlockHelper by its generic type.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.TypeLiteral;

public final class ScreenUnlockHelperTypeLiteral extends TypeLiteral<ScreenUnlockHelper> {}
