/*
 * Lists three hash algorithms, each paired with the standard name it is looked up by. Lookup by
 * name goes through the Companion's fromAlgorithmName, which scans the entries in declaration
 * order and returns the first whose name matches ignoring case, or else the given default.
 * fromName is a static route to the same call.
 */
package app.util2;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Available hash algorithms, backed by JCE names.
 */
public enum HashAlgorithm {

    SHA_1("SHA-1"),
    SHA_256("SHA-256"),
    SHA_512("SHA-512");

    private final String algorithmName;

    HashAlgorithm(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Matching ignores case, so "sha-256" gives SHA_256; an unmatched name such as "MD5"
         * returns defaultAlgorithm rather than null.
         */
        public final HashAlgorithm fromAlgorithmName(String name, HashAlgorithm defaultAlgorithm) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(defaultAlgorithm, "default");
            Iterator<HashAlgorithm> iterator = HashAlgorithm.getEntries().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    HashAlgorithm next = iterator.next();
                    if (StringsKt.equals(next.getAlgorithmName(), name, true)) {
                        return next;
                    }
                } else {
                    return defaultAlgorithm;
                }
            }


        }
    }

    /**
     * Built once from values() in declaration order, which is the order fromAlgorithmName tries.
     */
    private static final EnumEntries<HashAlgorithm> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    /** Companion.fromAlgorithmName, as a static member for Kotlin callers. */
    public static HashAlgorithm fromName(String name, HashAlgorithm defaultAlgorithm) {
        return Companion.fromAlgorithmName(name, defaultAlgorithm);
    }

    public static EnumEntries<HashAlgorithm> getEntries() {
        return ENTRIES;
    }

    public final String getAlgorithmName() {
        return this.algorithmName;
    }
}
