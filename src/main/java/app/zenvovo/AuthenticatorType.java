package app.zenvovo;

import java.util.Arrays;
import java.util.List;

/**
 * The authenticator apps that sign a user in on a shared device, by the code the server and the
 * settings use for them (the SSO auth app type): 1 the Microsoft authenticator, 2 the Zenvovo
 * identity app.
 */
public enum AuthenticatorType {
    MICROSOFT_AUTHENTICATOR(1, "com.azure.authenticator"),
    ZENVOVO(2, "com.zenvovo.imda");

    public static final Companion Companion = new Companion();

    private final int value;
    private final String pkgName;

    AuthenticatorType(int value, String pkgName) {
        this.value = value;
        this.pkgName = pkgName;
    }

    public int getValue() {
        return value;
    }

    public String getPkgName() {
        return pkgName;
    }

    public static List<AuthenticatorType> getEntries() {
        return Arrays.asList(values());
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The authenticator's package for a code; null for a code that names no authenticator.
         */
        public String getPackageName(int value) {
            for (AuthenticatorType type : values()) {
                if (type.value == value) {
                    return type.pkgName;
                }
            }
            return null;
        }
    }
}
