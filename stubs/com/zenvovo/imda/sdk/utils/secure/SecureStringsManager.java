// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the stand-in strings hold no memory of their own to free.
package com.zenvovo.imda.sdk.utils.secure;

public final class SecureStringsManager {
    private static final SecureStringsManager INSTANCE = new SecureStringsManager();

    private SecureStringsManager() {
    }

    public static SecureStringsManager getInstance() {
        return INSTANCE;
    }

    public void freeUpSecureStrings() {
    }
}
