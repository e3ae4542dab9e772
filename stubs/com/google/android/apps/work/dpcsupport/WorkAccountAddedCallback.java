// Stand-in for a callback of Google's DPC support library, which no registry serves.
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;

public abstract class WorkAccountAddedCallback {

    public enum Error {
        EMPTY_TOKEN,
        EXCEPTION_ADDING_ACCOUNT
    }

    public abstract void onAccountReady(Account account, String deviceHint);

    public abstract void onAccountError(Error error, String errorMessage);
}
