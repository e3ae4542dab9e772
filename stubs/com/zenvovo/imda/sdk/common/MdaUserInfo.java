// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the keys of the user identity map the identity service returns.
package com.zenvovo.imda.sdk.common;

public enum MdaUserInfo {
    username,
    displayName,
    domain
}
