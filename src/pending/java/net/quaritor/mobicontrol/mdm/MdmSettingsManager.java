package net.quaritor.mobicontrol.mdm;

import lj.a0_2;

/**
 * Interface to manipulate with vendor specific settings.
 */
public interface MdmSettingsManager {
    /**
     * Both methods return Object; callers must know what the implementation puts in it.
     */
    Object setSetting_IoAF18A(a0_2 value);

    Object getSetting_d1pmJ48();
}
