// Stand-in for a callback of Google's DPC support library, which no registry serves.
package com.google.android.apps.work.dpcsupport;

public abstract class WorkAccountsRemovedCallback {

    /** The stand-in support class has no failure to report. */
    public enum Error {
    }

    public abstract void onSuccess();

    public abstract void onFailure(Error error);
}
