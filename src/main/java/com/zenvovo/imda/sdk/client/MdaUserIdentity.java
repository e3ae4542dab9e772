/*
 * Holds a user's username, display name, domain and an optional map of custom string fields. The
 * username, display name and domain must be non-null. Equality and hashing look only at username
 * and domain and ignore case, so display name and custom fields never affect them. createEmpty
 * builds an identity with empty strings and no custom map.
 */
package com.zenvovo.imda.sdk.client;

import com.zenvovo.imda.sdk.models.IMdaUserIdentity;

import java.security.InvalidParameterException;
import java.util.Locale;
import java.util.Map;

/**
 * Class representing the implementation of IMdaUserIdentity
 */
public class MdaUserIdentity implements IMdaUserIdentity {

    private String mUsername;
    private String mDisplayName;
    private String mDomain;
    private Map<String, String> mCustom;

    MdaUserIdentity(String username, String displayName, String domain, Map<String, String> custom) {
        if(username == null) {
            throw new InvalidParameterException("username parameter is null");
        }
        if(displayName == null) {
            throw new InvalidParameterException("displayName parameter is null");
        }
        if(domain == null) {
            throw new InvalidParameterException("domain parameter is null");
        }
        mUsername = username;
        mDisplayName = displayName;
        mDomain = domain;
        // The custom map may be null and is stored by reference, so later changes to the caller's
        // map are visible through get.
        mCustom = custom;
    }

    public static MdaUserIdentity createEmpty(){
        return new MdaUserIdentity("", "", "", null);
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public String get(String id) {
        if(id == null) {
            throw new InvalidParameterException("field parameter is null");
        }
        // A missing custom map, as createEmpty produces, acts as having no fields, so every id
        // returns null.
        if (mCustom == null) {
            return null;
        }
        return mCustom.get(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MdaUserIdentity userIdentity = (MdaUserIdentity) obj;
        // The comparison ignores case, so "Alice" in "CORP" equals "alice" in "corp" even when
        // display names differ.
        return userIdentity.getUsername().equalsIgnoreCase(this.mUsername) &&
                userIdentity.getDomain().equalsIgnoreCase(this.mDomain);
    }

    @Override
    public int hashCode() {
        final int seed = 18;
        final int prime = 17;
        // Only username and domain take part, case-folded, as equals compares them. Each step
        // computes result + result * 17 + h, which is result * 18 + h, and it wraps on int
        // overflow. Example: a username hash of 2 gives 20, and a domain hash of 5 then gives
        // 20 * 18 + 5 = 365.
        int result = mUsername.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() + seed;
        result = result + (result * prime + mDomain.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode());
        return result;
    }
}
