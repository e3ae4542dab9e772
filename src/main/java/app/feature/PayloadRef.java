/*
 * Immutable payload identity made of a numeric type id and an optional string id that may be null.
 */
package app.feature;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PayloadRef implements PayloadIdentity {

    private final int payloadTypeId;
    private final String payloadId;

    public PayloadRef(int payloadTypeId) {
        // Passing mask 2 sets bit 2, so the three-argument form ignores its null payloadId and
        // stores null; the result is the same as PayloadRef(type, null).
        this(payloadTypeId, null, 2, null);
    }

    @Override
    public String getPayloadId() {
        return payloadId;
    }

    @Override
    public int getPayloadTypeId() {
        return payloadTypeId;
    }

    public PayloadRef(int payloadTypeId,  String payloadId) {
        this.payloadTypeId = payloadTypeId;
        this.payloadId = payloadId;
    }

    public /* synthetic */ PayloadRef(int payloadTypeId, String payloadId, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        // The mask only tests bit 2; when that bit is clear, the given payloadId is kept.
        this(payloadTypeId, (defaultsMask & 2) != 0 ? null : payloadId);
    }
}
