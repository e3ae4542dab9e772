// Stand-in for a callback of Google's DPC support library, which no registry serves.
package com.google.android.apps.work.dpcsupport;

public abstract class WorkingEnvironmentCallback {

    public enum Error {
        EXCEPTION,
        CHECKIN_TIMEOUT,
        PLAY_STORE_OUTDATED
    }

    public abstract void onSuccess();

    public abstract void onFailure(Error error);
}
