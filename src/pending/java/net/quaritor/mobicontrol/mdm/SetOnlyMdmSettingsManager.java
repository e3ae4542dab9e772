package net.quaritor.mobicontrol.mdm;

import qh.q_2;
import qh.r_2;

/**
 * Subclasses implement only setSetting_IoAF18A. Reading is never supported.
 */
public abstract class SetOnlyMdmSettingsManager implements MdmSettingsManager {
    @Override
    public Object getSetting_d1pmJ48() {
        // Builds the result from a new UnsupportedOperationException instead of throwing it.
        return q_2.constructor_impl(r_2.a(new UnsupportedOperationException()));
    }
}
