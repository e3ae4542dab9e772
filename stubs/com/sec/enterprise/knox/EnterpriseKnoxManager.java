// Stand-in for the legacy Samsung Knox SDK (com.sec.enterprise.knox), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package com.sec.enterprise.knox;

public class EnterpriseKnoxManager {

    private static EnterpriseKnoxManager instance;

    private final EnterpriseISLPolicy enterpriseISLPolicy = new EnterpriseISLPolicy();

    private EnterpriseKnoxManager() {
    }

    public static synchronized EnterpriseKnoxManager getInstance() {
        if (instance == null) {
            instance = new EnterpriseKnoxManager();
        }
        return instance;
    }

    public EnterpriseISLPolicy getEnterpriseISLPolicy() {
        return enterpriseISLPolicy;
    }
}
