/*
 * Provider-side credential request that adds argument checks on top of ProviderRequest and
 * supplies defaults for the last two parameters. The shorter constructors go through the mask
 * constructor, which puts false in place of requestDataDisplayable when bit 16 is set and an empty
 * set in place of allowedProviders when bit 32 is set. It then reaches the full constructor, which
 * requires a non-null type, non-null data bundles and a non-null provider set, and a non-empty
 * type.
 */
package app.credentials2;

import android.content.ComponentName;
import android.os.Bundle;

import kotlin.collections.SetsKt;

import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class ProviderCredentialRequest extends ProviderRequest {
    public ProviderCredentialRequest(String type, Bundle requestData, Bundle candidateQueryData, boolean requireSystemProvider) {
        // Mask 48 is 16 + 32, so both defaults apply: requestDataDisplayable becomes false and
        // allowedProviders an empty set, and the false and null passed here are ignored.
        this(type, requestData, candidateQueryData, requireSystemProvider, false, null, 48, null);
    }

    public ProviderCredentialRequest(String type, Bundle requestData, Bundle candidateQueryData, boolean requireSystemProvider, boolean requestDataDisplayable) {
        // Mask 32 replaces only the null provider set with an empty set, while the caller's
        // requestDataDisplayable is kept.
        this(type, requestData, candidateQueryData, requireSystemProvider, requestDataDisplayable, null, 32, null);
    }

    // Bits set in mask select the default value for the matching argument.
    public ProviderCredentialRequest(String type, Bundle requestData, Bundle candidateQueryData, boolean requireSystemProvider, boolean requestDataDisplayable, Set allowedProviders, int mask, DefaultConstructorMarker marker) {
        this(type, requestData, candidateQueryData, requireSystemProvider, (mask & 16) != 0 ? false : requestDataDisplayable, (mask & 32) != 0 ? SetsKt.emptySet() : allowedProviders);
    }

    public ProviderCredentialRequest(String type, Bundle requestData, Bundle candidateQueryData, boolean requireSystemProvider, boolean requestDataDisplayable, Set<ComponentName> allowedProviders) {
        super(type, requestData, candidateQueryData, requireSystemProvider, requestDataDisplayable, allowedProviders);
        // These checks run after the superclass constructor has already received the values.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(requestData, "requestData");
        Intrinsics.checkNotNullParameter(candidateQueryData, "candidateQueryData");
        Intrinsics.checkNotNullParameter(allowedProviders, "allowedProviders");
        // An empty type such as "" throws IllegalArgumentException here.
        if (!(type.length() > 0)) {
            throw new IllegalArgumentException("type should not be empty".toString());
        }
    }
}
