// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks.
package com.zenvovo.imda.sdk.models;

import com.zenvovo.imda.sdk.common.CredentialField;
import com.zenvovo.imda.sdk.utils.secure.SecureString;

public interface IMdaUserCredentials {
    SecureString get(CredentialField credentialField);

    SecureString get(String customCredentialField);
}
