/*
 * Immutable enrollment server description: a name plus a host list. The host array is copied on
 * the way in and on the way out, so callers can't change the stored array; equality and hashing
 * cover both fields.
 */
package enrollment11;

import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * Represents one enrollment server.
 */
public final class EnrollmentTarget {
    private final String[] hosts;
    private final String name;

    public EnrollmentTarget(final String[] hosts, final String name) {
        // A null hosts array throws NullPointerException here; an empty array is accepted.
        this.hosts = Arrays.copyOf(hosts, hosts.length);
        this.name = name;
    }

    public String[] getHosts() {
        return Arrays.copyOf(hosts, hosts.length);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || EnrollmentTarget.class != obj.getClass()) {
            return false;
        }

        final EnrollmentTarget target = (EnrollmentTarget) obj;
        return Arrays.equals(hosts, target.hosts) && name.equals(target.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal targets get equal hashes; host
        // order affects the result.
        return Objects.hashCode(name) * 31 + Arrays.hashCode(hosts);
    }
}
