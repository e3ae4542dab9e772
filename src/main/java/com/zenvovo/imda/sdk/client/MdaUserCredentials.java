/*
 * Keeps a set of user credentials as SecureString values under string keys and looks them up by a
 * predefined field's ID or by a custom key. The constructor copies the entries into this object's
 * own map. A null argument throws InvalidParameterException, and a key that is not present returns
 * null.
 */
package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.common.CredentialField;
import com.zenvovo.imda.sdk.models.IMdaUserCredentials;
import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class representing the implementation of IMdaUserCredentials
 */
public class MdaUserCredentials implements IMdaUserCredentials {

    private Map<String, SecureString> mUserCredentials = new HashMap<>();

    MdaUserCredentials(Map<String, SecureString> userCredentials) {
        if(userCredentials == null) {
            throw new InvalidParameterException("userCredentials parameter is null");
        }
        // Copying entry by entry means later puts or removals on the caller's map do not show
        // here. The SecureString values themselves are shared, not copied.
        for (Map.Entry<String, SecureString> entry : userCredentials.entrySet()) {
            mUserCredentials.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public SecureString get(CredentialField credentialField) {
        if(credentialField == null) {
            throw new InvalidParameterException("credentialField parameter is null");
        }
        // A predefined field resolves through its string ID, so it and a custom key with the same
        // text return the same value.
        return mUserCredentials.get(credentialField.getId());
    }

    @Override
    public SecureString get(String customCredentialField) {
        if(customCredentialField == null) {
            throw new InvalidParameterException("customCredentialField parameter is null");
        }
        return mUserCredentials.get(customCredentialField);
    }
}
