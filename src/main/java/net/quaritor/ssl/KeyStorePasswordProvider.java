/*
 * Derives key store secrets from the connection's site name and device id. getPassword returns
 * null unless both are present, and hasPassword reports that same precondition. Three digests are
 * computed over those two strings: SHA-256 for the password, SHA-1 for the legacy password, and
 * SHA-512 for the cipher alias. Each is text-encoded by StringUtils.encode. The results are
 * bundled in KeyStorePassword, which can wipe both passwords and prints them only as short hash
 * prefixes.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.setup.VersionException;
import app.util2.DigestUtils;
import app.util2.HashAlgorithm;
import app.util2.Password;
import app.util2.StringUtils;

import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStorePasswordProvider {

    private final ConnectionSettings connectionSettings;

    private final static Logger LOGGER = LoggerFactory.getLogger(KeyStorePasswordProvider.class);


    @Inject
    public KeyStorePasswordProvider(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public boolean hasPassword() {
        Optional<String> siteName = getSiteName();
        Optional<String> userName = connectionSettings.getDeviceId();
        return siteName.isPresent() && userName.isPresent();
    }

    /**
     * The input order differs from the two password variants: site, site, user, user, site instead
     * of site, user, site, user, site. This makes the alias differ from them even apart from the
     * hash choice.
     */
    private static String doCalculateCipherAlias(String siteName, String userName) throws VersionException {
        // getBytes() uses the platform default charset, so the same names could give different
        // digests on platforms with different defaults.
        byte[][] inputs = { siteName.getBytes(), siteName.getBytes(), userName.getBytes(), userName.getBytes(), siteName.getBytes() };
        byte[] digest = DigestUtils.digestAll(HashAlgorithm.SHA_512, inputs);
        return StringUtils.encode(digest);
    }

    private static String doCalculateLegacyPassword(String siteName, String userName) throws VersionException {
        // Same input order as doCalculatePassword; only the hash algorithm differs.
        byte[][] inputs = { siteName.getBytes(), userName.getBytes(), siteName.getBytes(), userName.getBytes(), siteName.getBytes() };
        byte[] digest = DigestUtils.digestAll(HashAlgorithm.SHA_1, inputs);
        return StringUtils.encode(digest);
    }

    private static String doCalculatePassword(String siteName, String userName) throws VersionException {
        byte[][] inputs = { siteName.getBytes(), userName.getBytes(), siteName.getBytes(), userName.getBytes(), siteName.getBytes() };
        byte[] digest = DigestUtils.digestAll(HashAlgorithm.SHA_256, inputs);
        return StringUtils.encode(digest);
    }

    private Optional<String> getSiteName() {
        return connectionSettings.getSiteName();
    }

    public static final class KeyStorePassword {
        private final Password password;
        private final Password legacyPassword;
        private final String cipherAlias;

        /**
         * A null argument is ignored. Only the two Password objects are cleared; cipherAlias is an
         * immutable String and stays as it is.
         */
        public static void clear(KeyStorePassword kSpwd) {
            if (null == kSpwd) {
                return;
            }
            kSpwd.password.clear();
            kSpwd.legacyPassword.clear();
        }

        public KeyStorePassword(Password password, Password legacyPassword, String cipherAlias) {
            this.password = password;
            this.legacyPassword = legacyPassword;
            this.cipherAlias = cipherAlias;
        }

        public char[] password() {
            return password.getChars();
        }

        public char[] legacyPassword() {
            return legacyPassword.getChars();
        }

        public String cipherAlias() {
            return cipherAlias;
        }

        /**
         * All three parts must be non-null and non-empty.
         */
        public boolean isValid() {
            return null != password && !password.isEmpty()
                    && null != legacyPassword && !legacyPassword.isEmpty()
                    && null != cipherAlias && !cipherAlias.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            if (null == o) {
                return false;
            }
            // An exact class comparison, so equality requires both objects to be KeyStorePassword.
            if (KeyStorePassword.class != o.getClass()) {
                return false;
            }
            KeyStorePassword other = (KeyStorePassword) o;
            return this.password.equals(other.password) &&
                    this.legacyPassword.equals(other.legacyPassword) &&
                    this.cipherAlias.equals(other.cipherAlias);
        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier combination of the same three fields that equals compares,
            // which keeps equal objects hashing equally.
            return (this.password.hashCode() * 31 + this.legacyPassword.hashCode()) * 31 + cipherAlias.hashCode();
        }

        /**
         * Produces a six-character prefix of the encoded SHA-256 of the password, for log output.
         * Any failure, including an encoding shorter than six characters (which makes substring
         * throw), yields an empty string.
         */
        static String getHashString(char[] password) {
            String hash = "";
            byte[] pbytes = null;
            try {
                final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                pbytes = StringUtils.toBytes(password);

                hash = StringUtils.encode(messageDigest.digest(pbytes));
                if (hash == null) {
                    return "";
                }

                hash = hash.substring(0, 6);
            } catch (Exception e) {
                LOGGER.error("Failed to get hash for password", e);
                return "";
            } finally {
                // The byte copy of the password is wiped whether the digest succeeded or not.
                StringUtils.wipe(pbytes);
            }

            return hash;
        }

        /**
         * null and empty passwords get fixed markers; otherwise only the hash prefix appears.
         */
        private static String dumpPasswordSafely(Password password) {
            if (null == password)
                return "null";

            if (password.isEmpty())
                return "[empty]";

            return "(hash:" + getHashString(password.getChars()) + ")";
        }

        @Override
        public String toString() {
            return
                    "KSP details[new= " + dumpPasswordSafely(password) +
                            ", legacy= " + dumpPasswordSafely(legacyPassword) +
                            ", cAlias= " + cipherAlias + "]";
        }
    }

    public KeyStorePassword getPassword() {
        Optional<String> siteName = getSiteName();
        Optional<String> userName = connectionSettings.getDeviceId();

        // Either identity part missing means no secrets can be derived, and callers must handle
        // null.
        if (!siteName.isPresent() || !userName.isPresent())
            return null;

        // A VersionException from any of the three digests discards the partial results and
        // returns null.
        try {
            Password password = Password.fromString(doCalculatePassword(siteName.get(), userName.get()));
            Password legacyPassword = Password.fromString(doCalculateLegacyPassword(siteName.get(), userName.get()));
            String cipherAlias = doCalculateCipherAlias(siteName.get(), userName.get());
            return new KeyStorePassword(password, legacyPassword, cipherAlias);
        } catch (VersionException e) {
            LOGGER.error("Error calculating ssl store password:", e);
            return null;
        }
    }

}
