/*
 * Writes a fixed set of response headers, one "Key: value" line each in enum declaration order,
 * and then the blank line that ends the header block. Each header's name and value come from the
 * constant's own overrides. The allow-origin value is read from SsoStorage on every call, so a
 * change to the stored configuration shows up in the next response.
 */
package obverex;

import com.google.inject.Inject;

import idpsso.SsoStorage;

import java.io.PrintWriter;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResponseHeadersWriter {
    /**
     * Read once per written response to supply the allowed origin.
     */
    private final SsoStorage storage;

    @Inject
    public ResponseHeadersWriter(SsoStorage idpSsoStorage) {
        this.storage = idpSsoStorage;
    }

    public final void writeHeaders(PrintWriter printWriter) {
        // values() returns the constants in declaration order, so the headers always appear as
        // Content-Type, Access-Control-Allow-Origin, Access-Control-Allow-Headers,
        // Access-Control-Allow-Private-Network, Server.
        HeaderName[] headers = HeaderName.values();

        for (HeaderName header : headers) {
            // The allowed origin is taken from the stored configuration instead of the header's default value
            String value = (header == ResponseHeadersWriter.HeaderName.ACCESS_CONTROL_ALLOW_ORIGIN ? this.storage.getEntityOrWildcard() : header.getValue());
            // Example: the Content-Type constant writes "Content-Type: text/html".
            printWriter.println(header.getKey() + ": " + value);
        }

        // This empty line separates the headers from the body that writeResponse prints next.
        printWriter.println("");
    }

    private static enum HeaderName {
        CONTENT_TYPE(null) {
            @Override
            public String getKey() {
                return "Content-Type";
            }

            @Override
            public String getValue() {
                return "text/html";
            }
        },
        ACCESS_CONTROL_ALLOW_ORIGIN(null) {
            @Override
            public String getKey() {
                return "Access-Control-Allow-Origin";
            }

            @Override
            public String getValue() {
                // This wildcard is never written, because writeHeaders uses the stored value for
                // this constant instead.
                return "*";
            }
        },
        ACCESS_CONTROL_ALLOW_HEADERS(null) {
            @Override
            public String getKey() {
                return "Access-Control-Allow-Headers";
            }

            @Override
            public String getValue() {
                // A limit of -1 means no truncation, so the value is the full list joined with ",
                // ", beginning "Access-Control-Allow-Headers, Origin, Accept".
                return CollectionsKt.joinToString(HeaderName.allowedHeadersList, ", ", "", "", -1, "...", null);
            }
        },
        ACCESS_CONTROL_ALLOW_PRIVATE_NETWORK(null) {
            @Override
            public String getKey() {
                return "Access-Control-Allow-Private-Network";
            }

            @Override
            public String getValue() {
                return "true";
            }
        },
        SERVER(null) {
            @Override
            public String getKey() {
                return "Server";
            }

            @Override
            public String getValue() {
                return "MobiControl Android Local SSO Server";
            }
        };

        private static final EnumEntries<HeaderName> $ENTRIES = EnumEntriesKt.enumEntries(values());
        public static final ResponseHeadersWriter.HeaderName.Companion Companion = new ResponseHeadersWriter.HeaderName.Companion(null);
        /**
         * Declared after the constants, so it is only read when getValue runs, after the enum has
         * finished initialising.
         */
        private static final List<String> allowedHeadersList = CollectionsKt.listOf(new String[]{"Access-Control-Allow-Headers",
                "Origin", "Accept", "X-Requested-With", "Authorization", "Content-Type",
                "Access-Control-Request-Method", "Access-Control-Request-Headers"});

        HeaderName(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns the entries built from values(), in the same declaration order.
         */
        public static EnumEntries<HeaderName> getEntries() {
            return $ENTRIES;
        }

        HeaderName() {
        }

        public abstract String getKey();

        public abstract String getValue();

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }
        }
    }
}
