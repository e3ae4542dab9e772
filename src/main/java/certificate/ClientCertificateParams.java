/*
 * Immutable holder for a private key, an X.509 certificate and an alias, with value-based equality
 * and hashing over all three. The mask-taking constructor and copyDefault follow the Kotlin
 * default-argument convention, where bits 1, 2 and 4 select the private key, certificate and alias
 * respectively.
 */
package certificate;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClientCertificateParams {
    private final PrivateKey privateKey;
    private final X509Certificate certificate;
    private final String alias;

    public ClientCertificateParams() {
        // Mask 7 sets all three bits, so every field starts null.
        this(null, null, null, 7, null);
    }

    /**
     * A set bit keeps the field from params instead of the argument. For example, mask 2 copies
     * the certificate from params while taking privateKey and alias from the arguments. The marker
     * argument is ignored.
     */
    public static ClientCertificateParams copyDefault(ClientCertificateParams params, PrivateKey privateKey, X509Certificate certificate, String alias, int mask, Object marker) {
        if ((mask & 1) != 0) {
            privateKey = params.privateKey;
        }

        if ((mask & 2) != 0) {
            certificate = params.certificate;
        }

        if ((mask & 4) != 0) {
            alias = params.alias;
        }

        return params.copy(privateKey, certificate, alias);
    }

    public final PrivateKey getPrivateKey() {
        return privateKey;
    }

    public final X509Certificate getCertificate() {
        return certificate;
    }

    public final String getAlias() {
        return alias;
    }

    public final ClientCertificateParams copy(PrivateKey privateKey, X509Certificate certificate, String alias) {
        return new ClientCertificateParams(privateKey, certificate, alias);
    }

    @Override
    public boolean equals(Object o) {
        // Identical references skip the field checks. Intrinsics.areEqual compares each field
        // null-safely, so two instances with all-null fields are equal.
        if (this != o) {
            if (!(o instanceof ClientCertificateParams)) {
                return false;
            }

            ClientCertificateParams other = (ClientCertificateParams) o;
            if (!(Intrinsics.areEqual(this.privateKey, other.privateKey))) {
                return false;
            }

            if (!(Intrinsics.areEqual(this.certificate, other.certificate))) {
                return false;
            }

            if (!(Intrinsics.areEqual(this.alias, other.alias))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the same field as getAlias; the two accessors below likewise mirror getCertificate
     * and getPrivateKey.
     */
    public final String getAliasValue() {
        return this.alias;
    }

    public final X509Certificate getX509Certificate() {
        return this.certificate;
    }

    public final PrivateKey getPrivateKeyValue() {
        return this.privateKey;
    }

    @Override
    public int hashCode() {
        int privateKeyHash = this.privateKey == null ? 0 : this.privateKey.hashCode();
        // Computed as (keyHash * 31 + certHash) * 31 + aliasHash, with 0 for any null field; for
        // all-null fields the result is 0.
        int result = ((privateKeyHash * 31) + (this.certificate == null ? 0 : this.certificate.hashCode())) * 31;
        return ((result + (this.alias == null ? 0 : this.alias.hashCode())));
    }

    @Override
    public String toString() {
        return "ClientCertificateParams(privateKey=" + this.privateKey + ", certificate=" + this.certificate + ", alias=" + this.alias + ")";
    }

    public ClientCertificateParams(PrivateKey privateKey, X509Certificate certificate, String alias) {
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.alias = alias;
    }

    public ClientCertificateParams(PrivateKey privateKey, X509Certificate certificate, String alias, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Here a set bit replaces the argument with null, the reverse of copyDefault, where a set
        // bit keeps the existing value.
        this((mask & 1) != 0 ? null : privateKey, (mask & 2) != 0 ? null : certificate, (mask & 4) != 0 ? null : alias);
    }
}
