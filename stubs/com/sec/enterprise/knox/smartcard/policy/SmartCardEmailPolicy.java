// Stand-in for the legacy Samsung Knox SDK (com.sec.enterprise.knox), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** No email account starts requiring smart-card credentials. */
public class SmartCardEmailPolicy {

    private static SmartCardEmailPolicy instance;

    private final Map<String, Boolean> credentialRequired = new ConcurrentHashMap<>();

    public static synchronized SmartCardEmailPolicy getInstance(Context context) {
        if (instance == null) {
            instance = new SmartCardEmailPolicy();
        }
        return instance;
    }

    public boolean requireCredentials(String emailAccount, boolean require) {
        credentialRequired.put(emailAccount, require);
        return true;
    }

    public boolean isCredentialRequired(String emailAccount) {
        Boolean required = credentialRequired.get(emailAccount);
        return required != null && required;
    }
}
