/*
 * Immutable audit record holding a timestamp, event type, outcome and details text, with value
 * equality and hashing over all four fields. A defaults constructor and copy$default choose fields
 * by a bit mask. copy rejects null fields before building the new event.
 */
package audit;

import java.util.Date;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AuditEvent {

    private final Date timestamp;
    private final AuditEventType type;
    private final AuditOutcome outcome;

    private final String details;

    public AuditEvent(Date date, AuditEventType type, AuditOutcome outcome, String details) {
        this.timestamp = date;
        this.type = type;
        this.outcome = outcome;
        this.details = details;
    }

    /**
     * Bit 1 of i replaces date with the current time and bit 8 replaces text with an empty string;
     * no other bits are read. ConfigChangeAuditor passes i = 1 and a null date, so its event is
     * stamped with the current time and keeps its details.
     */
    public AuditEvent(Date date, AuditEventType type, AuditOutcome outcome, String text, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new Date() : date, type, outcome, (i & 8) != 0 ? "" : text);
    }

    public final Date getTimestamp() {
        return this.timestamp;
    }

    public final AuditEventType getType() {
        return this.type;
    }

    public final AuditOutcome getOutcome() {
        return this.outcome;
    }

    public final String getDetails() {
        return this.details;
    }

    public final Date component1() {
        return this.timestamp;
    }

    public final AuditEventType component2() {
        return this.type;
    }

    public final AuditOutcome component3() {
        return this.outcome;
    }

    public final String component4() {
        return this.details;
    }

    /**
     * Unlike the primary constructor, copy throws on any null argument.
     */
    public final AuditEvent copy(Date date, AuditEventType type, AuditOutcome outcome, String details) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(outcome, "outcome");
        Intrinsics.checkNotNullParameter(details, "details");
        return new AuditEvent(date, type, outcome, details);
    }

    /**
     * Each set bit takes that field from auditEvent instead: 1 date, 2 type, 4 outcome, 8 details.
     * With mask = 6, the given date and details are kept and the others copied. obj is ignored.
     */
    public static AuditEvent copy$default(AuditEvent auditEvent, Date date, AuditEventType auditEventType, AuditOutcome auditOutcome, String details, int mask, Object obj) {
        if ((mask & 1) != 0) {
            date = auditEvent.timestamp;
        }
        if ((mask & 2) != 0) {
            auditEventType = auditEvent.type;
        }
        if ((mask & 4) != 0) {
            auditOutcome = auditEvent.outcome;
        }
        if ((mask & 8) != 0) {
            details = auditEvent.details;
        }
        // The merged values go through copy, so a null left in an unmasked argument still throws.
        return auditEvent.copy(date, auditEventType, auditOutcome, details);
    }

    @Override
    public String toString() {
        Date date = this.timestamp;
        AuditEventType auditEventType = this.type;
        AuditOutcome auditOutcome = this.outcome;
        String str = this.details;
        return "AuditEvent(date=" + date + ", type=" + auditEventType + ", outcome=" + auditOutcome + ", details=" + str + ")";
    }

    @Override
    public int hashCode() {
        // Each field's hash is folded in with factor 31 in declaration order, so events that are
        // equal under equals hash alike.
        return (((((timestamp.hashCode() * 31) + type.hashCode()) * 31) + outcome.hashCode()) * 31) + details.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuditEvent)) {
            return false;
        }
        AuditEvent auditEvent = (AuditEvent) obj;
        // timestamp and details are compared with null-tolerant equality, while type and outcome
        // are compared by reference.
        if (!Intrinsics.areEqual(this.timestamp, auditEvent.timestamp)) {
            return false;
        }
        if (this.type != auditEvent.type) {
            return false;
        }
        if (this.outcome != auditEvent.outcome) {
            return false;
        }
        return Intrinsics.areEqual(this.details, auditEvent.details);
    }
}
