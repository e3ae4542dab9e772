// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.accounts;

/** Adding accounts starts allowed. */
public class EmailPolicy {

    private volatile boolean accountAdditionAllowed = true;

    public boolean allowAccountAddition(boolean allow) {
        accountAdditionAllowed = allow;
        return true;
    }

    public boolean isAccountAdditionAllowed() {
        return accountAdditionAllowed;
    }
}
