/*
 * Lists the pre-check outcomes of an application installation and maps each to a generic callback
 * status. NONE means no outcome yet, ALREADY_INSTALLED counts as successful, and the other three
 * codes count as failed.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import jscallback.CallbackStatus;

public enum ApplicationInstallationStatusCode implements CallbackStatus {

    NONE(CallbackStatus.Status.NONE),
    ALREADY_INSTALLED(CallbackStatus.Status.SUCCESSFUL),

    FILE_NOT_FOUND(CallbackStatus.Status.FAILED),
    VERSION_DOWNGRADE(CallbackStatus.Status.FAILED),
    APK_FORMAT_NOT_CORRECT(CallbackStatus.Status.FAILED);

    /**
     * Fixed per constant and returned by `getStatus`, which is what the inherited success checks
     * rely on.
     */
    private final Status statusCodeStatus;

    ApplicationInstallationStatusCode(final Status status) {
        this.statusCodeStatus = status;
    }

    @Override
    public Status getStatus() {
        return statusCodeStatus;
    }
}
