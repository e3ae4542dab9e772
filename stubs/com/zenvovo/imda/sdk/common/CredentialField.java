// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the named credential fields; the agent asks for none of them by name.
package com.zenvovo.imda.sdk.common;

public enum CredentialField {
    ;

    public String getId() {
        return name();
    }
}
