/*
 * Sets or clears the SIM PIN change restriction for a provider, returning a StringKey.
 */
package net.quaritor.mobicontrol.phone;

import strings.StringKey;

/**
 * Restricts SIM PIN change
 */
public interface RestrictSimPinChangeManager {

    StringKey setState(final boolean restriction, final String provider);
}
