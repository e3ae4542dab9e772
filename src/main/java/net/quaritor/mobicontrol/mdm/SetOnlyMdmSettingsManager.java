/*
 * Base for settings managers that can only write; reads always return a failed kotlin Result
 * holding UnsupportedOperationException.
 */
package net.quaritor.mobicontrol.mdm;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class SetOnlyMdmSettingsManager implements MdmSettingsManager {
    @Override
    public Object getSetting_d1pmJ48() {
        return ResultKt.createFailure(new UnsupportedOperationException());
    }
}
