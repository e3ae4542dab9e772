/*
 * Describes one deployment server by host, port, priority and backup flag. Instances are built
 * from "host" or "host:port" strings through the Factory or fromAddress. Equality and hashing
 * cover all four fields, while the natural order puts non-backup servers first, then lower
 * priority values, then host names.
 */
package app.accounts;

import app.codec.IntParser;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;


public final class DeploymentServer implements Comparable<DeploymentServer> {

    /**
     * Used when the address string has no colon.
     */
    private static final int DEFAULT_PORT = 5494;
    public static final Factory DEFAULT_FACTORY = new Factory(null);
    private final String host;
    private final int port;
    private final int priority;
    private final boolean backup;

    public static final class Factory {

        /**
         * "srv:8080" gives host "srv" and port 8080, while "srv" gives port 5494. The split keeps
         * every piece, so "a:b:c" uses only "a" and "b". A null address throws through
         * checkNotNullParameter.
         */
        public final DeploymentServer parse(String address, int priority, boolean backup) {
            Intrinsics.checkNotNullParameter(address,"host");
            String host;
            int port;
            if (address.contains(":")) {
                String[] parsedString = (new Regex(":")).split(address, 0).toArray(new String[0]);
                host = parsedString[0];
                // The port text goes through IntParser.parseIntOrZero, so this step does not
                // throw.
                port = IntParser.parseIntOrZero(parsedString[1]);
            } else {
                host = address;
                port = DEFAULT_PORT;
            }

            return new DeploymentServer(host, port, priority, backup);
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public DeploymentServer(String host, int port, int priority, boolean backup) {
        super();
        Intrinsics.checkNotNullParameter(host,"host");
        this.host = host;
        this.port = port;
        this.priority = priority;
        this.backup = backup;
    }

    public static final DeploymentServer fromAddress(String address, int priority, boolean backup) {
        return DEFAULT_FACTORY.parse(address, priority, backup);
    }

    public final String getHost() {
        return this.host;
    }

    public final int getPort() {
        return this.port;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final boolean isBackup() {
        return this.backup;
    }

    public final String toAddressString() {
        return this.host + ":" + this.port;
    }

    public final SocketAddress toSocketAddress() {
        // InetSocketAddress tries to resolve the host here, and a port outside 0 to 65535 throws
        // IllegalArgumentException.
        return (SocketAddress)(new InetSocketAddress(this.host, this.port));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && Intrinsics.areEqual(DeploymentServer.class, o.getClass())) {
            DeploymentServer other = (DeploymentServer) o;
            if (this.backup != other.backup) {
                return false;
            }
            if (this.port != other.port) {
                return false;
            }
            if (this.priority != other.priority) {
                return false;
            }
            return Intrinsics.areEqual(this.host, other.host);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, combined with factor 31, so equal servers hash
        // alike.
        return ((this.host.hashCode() * 31 + this.port) * 31 + this.priority) * 31 + (this.backup ? 1 : 0);
    }

    @Override
    public String toString() {
        return "DeploymentServer{host='" + this.host + "', port=" + this.port + ", priority=" + this.priority + ", backup=" + this.backup + '}';
    }

    // Non-backup servers come first, then lower priority values, then by host
    @Override
    public int compareTo(DeploymentServer other) {
        Intrinsics.checkNotNullParameter(other,"other");
        int compareToBackup = 0;
        if (this.backup) {
            if (!other.backup) {
                compareToBackup = 1;
            }
        } else if (other.backup) {
            compareToBackup = -1;
        }

        if (compareToBackup == 0) {
            // The subtraction gives the sign: priority 1 against 3 gives -2, so the first one
            // sorts earlier. Port is never compared, so servers that differ only in port compare
            // as 0 while equals still returns false.
            compareToBackup = this.priority - other.priority;
        }

        int result = compareToBackup;
        if (compareToBackup == 0) {
            result = this.host.compareTo(other.host);
        }

        return result;
    }
}
