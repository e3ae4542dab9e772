// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.accounts;

/** Adding accounts starts allowed. */
public class EmailPolicy {

    private volatile boolean accountAdditionAllowed = true;
    private final java.util.Map<String, Boolean> forwardingAllowed = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, Boolean> htmlAllowed = new java.util.concurrent.ConcurrentHashMap<>();

    public boolean allowAccountAddition(boolean allow) {
        accountAdditionAllowed = allow;
        return true;
    }

    public boolean isAccountAdditionAllowed() {
        return accountAdditionAllowed;
    }

    public boolean setAllowEmailForwarding(String emailAddress, boolean allow) {
        forwardingAllowed.put(emailAddress, allow);
        return true;
    }

    public boolean setAllowHtmlEmail(String emailAddress, boolean allow) {
        htmlAllowed.put(emailAddress, allow);
        return true;
    }

    public boolean getAllowEmailForwarding(String emailAddress) {
        return forwardingAllowed.getOrDefault(emailAddress, true);
    }

    public boolean getAllowHtmlEmail(String emailAddress) {
        return htmlAllowed.getOrDefault(emailAddress, true);
    }
}
