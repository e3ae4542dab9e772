/*
 * An immutable value that holds one embedded subscription: its ICCID, numeric id, display name and
 * active flag. Equality, hashing and copying all cover the same four fields, so two instances with
 * equal values are interchangeable as map keys or set members.
 */
package app.esim;

import kotlin.jvm.internal.Intrinsics;

public final class EmbeddedSubscription {
    private final String iccId;
    private final int id;
    private final String displayName;
    private final boolean isActive;

    /**
     * iccId and displayName must be non-null, and the checks throw before any field is assigned.
     */
    public EmbeddedSubscription(String iccId, int id, String displayName, boolean isActive) {
        Intrinsics.checkNotNullParameter(iccId, "iccId");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.iccId = iccId;
        this.id = id;
        this.displayName = displayName;
        this.isActive = isActive;
    }

    public final String getIccId() {
        return this.iccId;
    }

    public final int getId() {
        return this.id;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final boolean isActiveFlag() {
        return this.isActive;
    }

    public final EmbeddedSubscription copy(String iccId, int id, String displayName, boolean isActive) {
        Intrinsics.checkNotNullParameter(iccId, "iccId");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        return new EmbeddedSubscription(iccId, id, displayName, isActive);
    }

    /**
     * Supplies defaults for copy: each set bit in mask keeps that field from subscription instead
     * of the argument (1 iccId, 2 id, 4 displayName, 8 isActive). With mask 11, only displayName
     * is taken from the argument; marker is never read.
     */
    public static EmbeddedSubscription copy$default(EmbeddedSubscription subscription, String iccId, int id, String displayName, boolean isActive, int mask, Object marker) {
        if ((mask & 1) != 0) {
            iccId = subscription.iccId;
        }
        if ((mask & 2) != 0) {
            id = subscription.id;
        }
        if ((mask & 4) != 0) {
            displayName = subscription.displayName;
        }
        if ((mask & 8) != 0) {
            isActive = subscription.isActive;
        }
        return subscription.copy(iccId, id, displayName, isActive);
    }

    @Override
    public String toString() {
        return "EmbeddedSubscription(iccId=" + this.iccId + ", id=" + this.id + ", displayName=" + this.displayName + ", isActive=" + this.isActive + ')';
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes with factor 31 in declaration order, over the same fields
        // that equals compares.
        return (((((this.iccId.hashCode() * 31) + Integer.hashCode(this.id)) * 31) + this.displayName.hashCode()) * 31) + Boolean.hashCode(this.isActive);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof lets any EmbeddedSubscription take part in the comparison; because the class
        // is final, no subclass can break symmetry.
        if (!(obj instanceof EmbeddedSubscription)) {
            return false;
        }
        EmbeddedSubscription embeddedSubscription = (EmbeddedSubscription) obj;
        return Intrinsics.areEqual(this.iccId, embeddedSubscription.iccId) && this.id == embeddedSubscription.id && Intrinsics.areEqual(this.displayName, embeddedSubscription.displayName) && this.isActive == embeddedSubscription.isActive;
    }
}
