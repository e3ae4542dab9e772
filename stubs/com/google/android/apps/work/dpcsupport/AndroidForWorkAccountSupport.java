// Stand-in for Google's DPC support library, which no registry serves: without its link to Google Play services no work environment is prepared and no work account is added.
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;

public class AndroidForWorkAccountSupport {

    public AndroidForWorkAccountSupport(Context context, ComponentName admin) {
    }

    public void ensureWorkingEnvironment(WorkingEnvironmentCallback callback) {
        callback.onFailure(WorkingEnvironmentCallback.Error.EXCEPTION);
    }

    public void addAndroidForWorkAccount(String token, WorkAccountAddedCallback callback) {
        callback.onAccountError(WorkAccountAddedCallback.Error.EXCEPTION_ADDING_ACCOUNT,
                "No work environment on this device");
    }

    // No work account was ever added through this stand-in, so none is left to remove.
    public void removeAllAndroidForWorkAccounts(WorkAccountsRemovedCallback callback) {
        callback.onSuccess();
    }
}
