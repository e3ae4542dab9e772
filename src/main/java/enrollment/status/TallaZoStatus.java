/*
 * Base for every status: it holds a code and data that are set once in the constructor. Equality
 * and hash code use only the runtime class and the code, and toString shows both the code and the
 * data.
 */
package enrollment.status;

import com.google.common.base.Objects;

import kotlin.jvm.internal.Intrinsics;

public abstract class TallaZoStatus<T> implements EnrollmentStatus<T> {
    private final int status;
    private final T data;

    public TallaZoStatus(@EnrollmentStatusCode int status, T data) {
        this.status = status;
        this.data = data;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals an instance of a
        // different subclass with the same code.
        if (o == null || !Intrinsics.areEqual(getClass(), o.getClass())) return false;
        TallaZoStatus<?> status1 = (TallaZoStatus<?>) o;
        // Data is ignored, so two DataEnrollmentStatus objects with different exceptions compare
        // equal.
        return Objects.equal(getStatus(), status1.getStatus());
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getStatus());
    }

    @Override
    public String toString() {
        return "BaseTallaZoStatus{"
                + "status=" + getStatus()
                + ", data=" + data
                + '}';
    }
}
