package app.feature;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.util2.KeyValueStore;

/**
 * Payload identity read from a key-value store, where each field missing from the store falls back
 * to the delegate.
 */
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
        Integer num;
        Intrinsics.checkNotNullParameter(kVStore, "data");
        // The type id comes from the stored value first, then from the delegate, and is -1 when
        // neither has one.
        Integer findInt = kVStore.findInt("PayloadTypeId");
        int i = -1;
        if (findInt != null) {
            num = findInt;
        } else {
            if (delegate != null) {
                payloadIdentity = delegate;
            } else {
                payloadIdentity = null;
            }
            if (payloadIdentity != null) {
                num = Integer.valueOf(payloadIdentity.getPayloadTypeId());
            } else {
                num = null;
            }
        }
        if (num != null) {
            i = num.intValue();
        }
        this.payloadTypeId = i;
        // The id comes from the stored string first, then from the delegate, and is null when
        // neither has one.
        String string = kVStore.getString("PayloadId");
        if (string != null) {
            this.payloadId = string;
            return;
        }
        if (delegate != null) {
            this.payloadId = delegate.getPayloadId();
            return;
        }
        this.payloadId = null;
    }

    /**
     * Bit 2 of the mask means the delegate argument was omitted, so null is used in its place.
     */
    public /* synthetic */ PayloadDescriptor(KeyValueStore bundle, PayloadIdentity payloadIdentity, int i, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this(bundle, (i & 2) != 0 ? null : payloadIdentity);
    }

    public PayloadDescriptor(KeyValueStore bundle) {
        this(bundle, null, 2, null);
    }
}
