/*
 * Builds an immutable payload id and payload type id from a key-value store, falling back to an
 * optional delegate identity for any value the store does not hold. Each value is resolved on its
 * own, so one can come from the store and the other from the delegate.
 */
package app.feature;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.util2.KeyValueStore;

public final class PayloadDescriptor implements PayloadIdentity {
    private final String payloadId;
    private final int payloadTypeId;

    @Override
    public String getPayloadId() {
        return this.payloadId;
    }

    @Override
    public int getPayloadTypeId() {
        return this.payloadTypeId;
    }

    public PayloadDescriptor(KeyValueStore kVStore, PayloadIdentity delegate) {
        PayloadIdentity payloadIdentity;
        Integer typeId;
        // A null store is rejected before any lookup; the delegate alone may be null.
        Intrinsics.checkNotNullParameter(kVStore, "data");
        Integer storedTypeId = kVStore.findInt("PayloadTypeId");
        // If neither the store nor the delegate supplies a type id, it stays -1. For example, a
        // store without "PayloadTypeId" and a delegate returning 7 gives 7, and no delegate gives
        // -1.
        int payloadTypeId = -1;
        if (storedTypeId != null) {
            typeId = storedTypeId;
        } else {
            if (delegate != null) {
                payloadIdentity = delegate;
            } else {
                payloadIdentity = null;
            }
            if (payloadIdentity != null) {
                typeId = Integer.valueOf(payloadIdentity.getPayloadTypeId());
            } else {
                typeId = null;
            }
        }
        if (typeId != null) {
            payloadTypeId = typeId.intValue();
        }
        this.payloadTypeId = payloadTypeId;
        // The id falls back the same way but ends as null, not a sentinel, when neither source has
        // it.
        String storedPayloadId = kVStore.getString("PayloadId");
        if (storedPayloadId != null) {
            this.payloadId = storedPayloadId;
            return;
        }
        if (delegate != null) {
            this.payloadId = delegate.getPayloadId();
            return;
        }
        this.payloadId = null;
    }

    /**
     * Bit 2 of the mask means the delegate argument was not supplied, so it is replaced with null.
     */
    public /* synthetic */ PayloadDescriptor(KeyValueStore bundle, PayloadIdentity payloadIdentity, int i, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this(bundle, (i & 2) != 0 ? null : payloadIdentity);
    }

    /**
     * Passes mask 2 so the result depends only on the store.
     */
    public PayloadDescriptor(KeyValueStore bundle) {
        this(bundle, null, 2, null);
    }
}
