/*
 * Holds one installation callback result for scripts: the inherited status code and success or
 * generic status, plus the APK file name as a read-only JavaScript property. Its three
 * constructors match the factory's three variants. Equality and hashing extend the superclass
 * versions with the file name, so two results differ when either the status data or the file name
 * differs.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackArgumentHostObject;

/**
 * The read-only {@code ApplicationInstallationCallbackArgumentHostObject} object models the result of an
 * application installation callback.
 */

public class ApplicationInstallationCallbackArgumentHostObject extends CallbackArgumentHostObject<ApplicationInstallationStatusCode> {

    /**
     * For finished installs the status code is always NONE, and success comes only from the flag.
     */
    public ApplicationInstallationCallbackArgumentHostObject(final boolean success, final String apkFileName) {
        super(ApplicationInstallationStatusCode.NONE, success);
        this.apkFileName = apkFileName;
    }

    /**
     * The file name of the APK to install.
     */
    @JavaScriptProperty
    public final String apkFileName;

    /**
     * Requires the exact same runtime class, so a superclass or sibling instance never compares
     * equal even with matching status data.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        final ApplicationInstallationCallbackArgumentHostObject that = (ApplicationInstallationCallbackArgumentHostObject) o;
        return apkFileName.equals(that.apkFileName);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination that folds the file name into the inherited hash,
        // keeping it consistent with equals.
        int result = super.hashCode();
        result = 31 * result + apkFileName.hashCode();
        return result;
    }

    /**
     * Success is derived from the code, so ALREADY_INSTALLED yields true and VERSION_DOWNGRADE
     * yields false.
     */
    public ApplicationInstallationCallbackArgumentHostObject(final ApplicationInstallationStatusCode status, final String apkFileName) {
        super(status, status.isSuccessful());
        this.apkFileName = apkFileName;
    }

    /**
     * Takes the generic status directly, as the factory does for TIMED_OUT, instead of deriving it
     * from the code.
     */
    public ApplicationInstallationCallbackArgumentHostObject(final ApplicationInstallationStatusCode status,
                                                             final GenericStatus genericStatus,
                                                             final String apkFileName) {
        super(status, genericStatus);
        this.apkFileName = apkFileName;
    }
}
