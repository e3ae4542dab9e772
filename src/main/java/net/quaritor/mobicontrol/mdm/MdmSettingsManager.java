package net.quaritor.mobicontrol.mdm;

import kotlinx.serialization.json.JsonObject;

/**
 * Interface to manipulate with vendor specific settings.
 */
public interface MdmSettingsManager {
    /**
     * Both methods return Object; callers must know what the implementation puts in it.
     */
    Object setSetting_IoAF18A(JsonObject value);

    Object getSetting_d1pmJ48();
}
