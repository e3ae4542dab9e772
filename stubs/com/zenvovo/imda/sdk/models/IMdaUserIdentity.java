// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks.
package com.zenvovo.imda.sdk.models;

public interface IMdaUserIdentity {
    String getUsername();

    String getDisplayName();

    String getDomain();

    String get(String id);
}
