// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.restriction;

/** The security-policy update mode starts at 1, the automatic mode. */
public class SPDControlPolicy {

    private volatile int mode = 1;

    public void setAutoSecurityPolicyUpdateMode(int mode) {
        this.mode = mode;
    }

    public int getAutoSecurityPolicyUpdateMode() {
        return mode;
    }
}
