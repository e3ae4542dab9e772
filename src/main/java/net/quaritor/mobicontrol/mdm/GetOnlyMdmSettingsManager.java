/*
 * Serves as the base for settings managers that can only be read, leaving reads to subclasses.
 */
package net.quaritor.mobicontrol.mdm;

import kotlin.Result;
import kotlin.ResultKt;

import kotlinx.serialization.json.JsonObject;

public abstract class GetOnlyMdmSettingsManager implements MdmSettingsManager {

    /**
     * Always returns a failed Result holding UnsupportedOperationException and never throws.
     */
    @Override
    public Object setSetting_IoAF18A(final JsonObject json) {
        return ResultKt.createFailure(new UnsupportedOperationException());
    }
}
