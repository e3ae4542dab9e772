/*
 * Script-visible installation status codes, published by PackagesHostObject as
 * InstallationStatusCode. Each is tied to the CallbackStatus Status that getStatus reports:
 * FINISHED is the only SUCCESSFUL one, NONE carries Status.NONE, and the other seven are FAILED.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages;

import jscallback.CallbackStatus;

public enum PackageInstallationStatusCode implements CallbackStatus {

    NONE(Status.NONE),

    FINISHED(Status.SUCCESSFUL),

    FILE_NOT_FOUND(Status.FAILED),

    OUT_OF_STORAGE(Status.FAILED),

    PACKAGE_INCOMPATIBLE(Status.FAILED),

    ABORTED(Status.FAILED),

    PACKAGE_FORMAT_NOT_CORRECT(Status.FAILED),

    APP_VERSION_DOWNGRADE(Status.FAILED),

    APK_FORMAT_NOT_CORRECT(Status.FAILED);

    private final Status statusCodeStatus;


    PackageInstallationStatusCode(final Status statusCodeStatus) {
        this.statusCodeStatus = statusCodeStatus;
    }

    @Override
    public Status getStatus() {
        return statusCodeStatus;
    }
}
