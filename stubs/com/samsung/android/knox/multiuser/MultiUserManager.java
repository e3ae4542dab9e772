// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.multiuser;

import android.os.UserManager;

/** Whether several users are supported is the platform's answer; adding users starts allowed. */
public class MultiUserManager {

    private volatile boolean multipleUsersAllowed = true;

    public boolean multipleUsersSupported() {
        return UserManager.supportsMultipleUsers();
    }

    public boolean allowMultipleUsers(boolean allow) {
        multipleUsersAllowed = allow;
        return true;
    }

    public boolean multipleUsersAllowed() {
        return multipleUsersAllowed;
    }
}
