/*
 * Fallback CopeProfileManager: setAffiliationId always throws MobiControlRuntimeException, while
 * removeProfile returns without doing anything.
 */
package afw.cope;

import net.quaritor.mobicontrol.MobiControlRuntimeException;

public class UnsupportedProfileController implements CopeProfileManager {

    @Override
    public void setAffiliationId(String s) {
        throw new MobiControlRuntimeException("No COPE implementation");
    }

    @Override
    public void removeProfile() {
    }
}
