/*
 * Immutable value holding an enterprise identifier string, with equality and hash based only on
 * that string, null included.
 */
package enrollment.organizationid;

import com.google.common.base.Objects;

import com.google.gson.annotations.SerializedName;

public final class EnterpriseIdentifier {

    /**
     * Gson reads the value from either an "Identifier" or an "EnterpriseId" JSON key and writes it
     * under "Identifier".
     */
    @com.google.gson.annotations.SerializedName(value = "Identifier", alternate = "EnterpriseId")
    private final String identifier;

    public EnterpriseIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires an exact class match, so equality stays symmetric.
        if (obj == null || EnterpriseIdentifier.class != obj.getClass()) {
            return false;
        }

        final EnterpriseIdentifier identifier1 = (EnterpriseIdentifier) obj;
        return Objects.equal(identifier, identifier1.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(identifier);
    }
}
