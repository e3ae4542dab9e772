/*
 * Holds identity-provider settings mapped by Gson: six nullable strings (reference id, client id,
 * client secret, base URI, scope, redirect URI), a list of authentication option strings and a
 * list of UserGroupItem entries. The two lists are kept non-null by the main constructor, copy and
 * their setters. The no-argument constructor goes through the bitmask constructor with mask 255,
 * which gives null strings and two new empty lists. copy$default keeps the source's values for
 * masked fields before delegating to copy, and equals, hashCode and toString cover all eight
 * fields.
 */
package app.lockdown;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IdpConfigItem {

    @SerializedName("ReferenceId")
    private String referenceId;

    @SerializedName("ClientId")
    private String clientId;

    @SerializedName("ClientSecret")
    private String clientSecret;

    @SerializedName("BaseURI")
    private String baseUri;

    @SerializedName("Scope")
    private String scope;

    @SerializedName("RedirectURI")
    private String redirectUri;

    @SerializedName("AuthenticateOptions")
    private ArrayList<String> authenticateOptions;

    @SerializedName("UserGroups")
    private ArrayList<UserGroupItem> userGroups;

    public IdpConfigItem() {
        // Mask 255 is binary 11111111, one bit per field, so all eight arguments fall back to
        // their defaults.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public static IdpConfigItem copy$default(
            IdpConfigItem idpConfigItem,
            String referenceId,
            String clientId,
            String clientSecret,
            String baseUri,
            String scope,
            String redirectUri,
            ArrayList authenticateOptions,
            ArrayList userGroupItems,
            int i,
            Object obj) {
        // Bit values double per field in declaration order, from 1 for referenceId to 128 for
        // userGroups. A set bit keeps the source's value. For example, mask 254 takes only
        // referenceId from the argument and copies the other seven fields.
        if ((i & 1) != 0) {
            referenceId = idpConfigItem.referenceId;
        }
        if ((i & 2) != 0) {
            clientId = idpConfigItem.clientId;
        }
        if ((i & 4) != 0) {
            clientSecret = idpConfigItem.clientSecret;
        }
        if ((i & 8) != 0) {
            baseUri = idpConfigItem.baseUri;
        }
        if ((i & 16) != 0) {
            scope = idpConfigItem.scope;
        }
        if ((i & 32) != 0) {
            redirectUri = idpConfigItem.redirectUri;
        }
        if ((i & 64) != 0) {
            authenticateOptions = idpConfigItem.authenticateOptions;
        }
        if ((i & 128) != 0) {
            userGroupItems = idpConfigItem.userGroups;
        }
        return idpConfigItem.copy(referenceId, clientId, clientSecret, baseUri, scope, redirectUri, authenticateOptions, userGroupItems);
    }

    public final String component1() {
        return this.referenceId;
    }

    public final String component2() {
        return this.clientId;
    }

    public final String component3() {
        return this.clientSecret;
    }

    public final String component4() {
        return this.baseUri;
    }

    public final String component5() {
        return this.scope;
    }

    public final String component6() {
        return this.redirectUri;
    }

    public final ArrayList<String> component7() {
        return this.authenticateOptions;
    }

    public final ArrayList<UserGroupItem> component8() {
        return this.userGroups;
    }

    public final IdpConfigItem copy(
            String referenceId,
            String clientId,
            String clientSecret,
            String baseUri,
            String scope,
            String redirectUri,
            ArrayList<String> authenticateOptions,
            ArrayList<UserGroupItem> userGroupItems) {
        // Only the two lists are checked, so any of the six strings may be null in the copy.
        Intrinsics.checkNotNullParameter(authenticateOptions, "authenticateOptions");
        Intrinsics.checkNotNullParameter(userGroupItems, "userGroupItems");
        return new IdpConfigItem(referenceId, clientId, clientSecret, baseUri, scope, redirectUri, authenticateOptions, userGroupItems);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IdpConfigItem)) {
            return false;
        }
        IdpConfigItem idpConfigItem = (IdpConfigItem) obj;
        return Intrinsics.areEqual(this.referenceId, idpConfigItem.referenceId)
                && Intrinsics.areEqual(this.clientId, idpConfigItem.clientId)
                && Intrinsics.areEqual(this.clientSecret, idpConfigItem.clientSecret)
                && Intrinsics.areEqual(this.baseUri, idpConfigItem.baseUri)
                && Intrinsics.areEqual(this.scope, idpConfigItem.scope)
                && Intrinsics.areEqual(this.redirectUri, idpConfigItem.redirectUri)
                && Intrinsics.areEqual(this.authenticateOptions, idpConfigItem.authenticateOptions)
                && Intrinsics.areEqual(this.userGroups, idpConfigItem.userGroups);
    }

    public final ArrayList<String> getAuthenticateOptions() {
        return this.authenticateOptions;
    }

    public final String getBaseUri() {
        return this.baseUri;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getClientSecret() {
        return this.clientSecret;
    }

    public final String getRedirectUri() {
        return this.redirectUri;
    }

    public final String getReferenceId() {
        return this.referenceId;
    }

    public final String getScope() {
        return this.scope;
    }

    public final ArrayList<UserGroupItem> getUserGroups() {
        return this.userGroups;
    }

    public int hashCode() {
        String referenceId = this.referenceId;
        int i = 0;
        // Folds the fields in declaration order as h = h * 31 + fieldHash, counting a null string
        // as 0. The two lists are hashed directly because they are never null.
        int hashCode = (referenceId == null ? 0 : referenceId.hashCode()) * 31;
        String clientId = this.clientId;
        int withClientId = (hashCode + (clientId == null ? 0 : clientId.hashCode())) * 31;
        String clientSecret = this.clientSecret;
        int withClientSecret = (withClientId + (clientSecret == null ? 0 : clientSecret.hashCode())) * 31;
        String baseUri = this.baseUri;
        int withBaseUri = (withClientSecret + (baseUri == null ? 0 : baseUri.hashCode())) * 31;
        String scope = this.scope;
        int withScope = (withBaseUri + (scope == null ? 0 : scope.hashCode())) * 31;
        String redirectUri = this.redirectUri;
        // i starts at 0, so a null redirectUri adds nothing to the hash.
        if (redirectUri != null) {
            i = redirectUri.hashCode();
        }
        // Finishes the fold with authenticateOptions and then userGroups. With every string null
        // and both lists empty (hash 1 each), the result is (0 + 1) * 31 + 1 = 32.
        return this.userGroups.hashCode()
                + ((this.authenticateOptions.hashCode() + ((withScope + i) * 31)) * 31);
    }

    public final void setAuthenticateOptions(ArrayList<String> authenticateOptions) {
        // Rejects null so hashCode can call authenticateOptions.hashCode without a check.
        Intrinsics.checkNotNullParameter(authenticateOptions, "<set-?>");
        this.authenticateOptions = authenticateOptions;
    }

    public final void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public final void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public final void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public final void setScope(String scope) {
        this.scope = scope;
    }

    public final void setUserGroups(ArrayList<UserGroupItem> userGroups) {
        // Same non-null rule as for authenticateOptions, for the same reason.
        Intrinsics.checkNotNullParameter(userGroups, "<set-?>");
        this.userGroups = userGroups;
    }

    public String toString() {
        return "IdpConfigItem(referenceId=" + this.referenceId + ", clientId=" + this.clientId
                + ", clientSecret=" + this.clientSecret + ", baseURI=" + this.baseUri
                + ", scope=" + this.scope + ", redirectURI=" + this.redirectUri
                + ", authenticateOptions=" + this.authenticateOptions
                + ", userGroupItems=" + this.userGroups + ")";
    }

    public IdpConfigItem(
            String referenceId,
            String clientId,
            String clientSecret,
            String baseUri,
            String scope,
            String redirectUri,
            ArrayList<String> authenticateOptions,
            ArrayList<UserGroupItem> userGroupItems) {
        // Both lists are checked before any field is assigned, so a null list throws and no
        // instance is returned.
        Intrinsics.checkNotNullParameter(authenticateOptions, "authenticateOptions");
        Intrinsics.checkNotNullParameter(userGroupItems, "userGroupItems");
        this.referenceId = referenceId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.baseUri = baseUri;
        this.scope = scope;
        this.redirectUri = redirectUri;
        this.authenticateOptions = authenticateOptions;
        this.userGroups = userGroupItems;
    }

    public IdpConfigItem(
            String referenceId,
            String clientId,
            String clientSecret,
            String baseUri,
            String scope,
            String redirectUri,
            ArrayList authenticateOptions,
            ArrayList userGroupItems,
            int i,
            DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 1 to 32 choose null for the six strings, and bits 64 and 128 choose a new empty
        // ArrayList for each list. With i = 192, the given strings are kept and both lists are
        // new.
        this(
                (i & 1) != 0 ? null : referenceId,
                (i & 2) != 0 ? null : clientId,
                (i & 4) != 0 ? null : clientSecret,
                (i & 8) != 0 ? null : baseUri,
                (i & 16) != 0 ? null : scope,
                (i & 32) != 0 ? null : redirectUri,
                (i & 64) != 0 ? new ArrayList() : authenticateOptions,
                (i & 128) != 0 ? new ArrayList() : userGroupItems);
    }
}
