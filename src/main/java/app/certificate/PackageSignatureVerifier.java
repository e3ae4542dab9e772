/*
 * Decides whether an app, identified by uid or package name, is signed with an accepted
 * certificate. verifyPackages collects the signature bytes of every named package from
 * PackageManager and returns true as soon as one satisfies the given predicate; verifyUid first
 * maps a uid to its package names. The Companion builds the predicates, which hash each signature
 * with SHA-256 into hex and compare it with fixed constants. The default matcher accepts
 * KNOX_VALIDATOR_HASH and LEGACY_VALIDATOR_HASH; the matcher used for IPC callers accepts
 * KNOX_VALIDATOR_HASH, plus the debug hash when debuggability was enabled at construction.
 * enforceCallingUid turns every failure into SecurityException.
 */
package app.certificate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;

import app.function.Predicate2;
import app.util2.StringUtils;
import app.util2.Toggleable;

import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PackageSignatureVerifier {
    private static final String HASH_TYPE_SHA_256 = "sha-256";
    private static final String KNOX_VALIDATOR_DEBUG_HASH = "01D88E55AF734523DCE7727DC7620ED4D9220B21410127679456E4D4E7417D20";
    private static final String KNOX_VALIDATOR_HASH = "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67";
    private static final String LEGACY_VALIDATOR_HASH = "A62387D47AAEE6C34D203DF339BA292D887E893CB84DD58DA00250F7E2FD354F";
    private static final Logger LOG = LoggerFactory.getLogger(PackageSignatureVerifier.class);
    
    private final Context context;
    /**
     * Read once in the constructor, so later changes to the toggle do not affect this instance's
     * matcher.
     */
    private final boolean debuggabilityEnabled;

    public static final Companion Companion2 = new Companion(null);

    @Inject
    public PackageSignatureVerifier(Context context, Toggleable debuggabilityManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(debuggabilityManager, "debuggabilityManager");
        this.context = context;
        this.debuggabilityEnabled = debuggabilityManager.isEnabled();
    }

    private final boolean verifyUid(int uid, Predicate2<byte[]> verifier) throws WrappedMobiControlException {
        PackageManager packageManager = this.context.getPackageManager();
        // getPackagesForUid returns null for a uid with no packages, and verifyPackages treats
        // that, like a missing PackageManager, as no signatures, giving false.
        return verifyPackages(packageManager != null ? packageManager.getPackagesForUid(uid) : null, verifier);
    }

    private final boolean verifyPackages(String[] packageNames, Predicate2<byte[]> verifier) throws WrappedMobiControlException {
        try {
            // Insertion-ordered set, but byte arrays compare by identity, so equal bytes from
            // different Signature objects stay as separate entries.
            Set signatures = new LinkedHashSet();
            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager != null && packageNames != null) {
                for (String packageName : packageNames) {
                    try {
                        // A package that cannot be found is logged and skipped instead of failing
                        // the whole check.
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        if (packageInfo != null) {
                            final Signature[] signatures2 = packageInfo.signatures;
                            Iterable<Signature> iterable;
                            Collection<byte[]> collection;
                            // Null signature arrays and null byte arrays add nothing rather than
                            // failing the check.
                            if (signatures2 != null && (iterable = ArraysKt.asIterable(signatures2)) != null) {
                                collection = new ArrayList<>();
                                for (Signature signature : iterable) {
                                    byte[] bytes = signature.toByteArray();
                                    if (bytes != null) {
                                        collection.add(bytes);
                                    }
                                }
                            } else {
                                collection = CollectionsKt.emptyList();
                            }
                            CollectionsKt.addAll(signatures, collection);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        LOG.warn("Failed to get signatures", (Throwable) e);
                    }
                }
            }
            // No signatures means not trusted; otherwise the first match decides, e.g. a uid with
            // two packages passes if either package carries one accepted signature.
            if (!signatures.isEmpty()) {
                Iterator it = signatures.iterator();
                while (it.hasNext()) {
                    Boolean next = verifier.invoke((byte[]) it.next());
                    Intrinsics.checkNotNullExpressionValue(next, "f(...)");
                    if (next) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (RuntimeException e) {
            throw new WrappedMobiControlException(e);
        }
    }


    /**
     * Uses the default matcher, which accepts LEGACY_VALIDATOR_HASH but never the debug hash.
     */
    public final boolean isUidTrusted(int uid) throws WrappedMobiControlException {
        return verifyUid(uid, PackageSignatureVerifier.Companion.getDefaultMatcher(PackageSignatureVerifier.Companion2));
    }


    public final boolean matchesUid(int uid, Predicate2<byte[]> matcher) throws WrappedMobiControlException {
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        return verifyUid(uid, matcher);
    }

    /**
     * A uid with no accepted signature, including an unknown uid, fails with SecurityException.
     */
    public final void enforceUid(int uid, Predicate2<byte[]> matcher) throws WrappedMobiControlException, SecurityException {
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        if (!verifyUid(uid, matcher)) {
            throw new SecurityException("Unable to verify Signature of calling application: " + uid);
        }
    }

    /**
     * Checks one package; a name PackageManager cannot find is logged and yields false.
     */
    public final boolean isPackageTrusted(String packageName, Predicate2<byte[]> matcher) throws WrappedMobiControlException {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        return verifyPackages(new String[]{packageName}, matcher);
    }

    /**
     * Binder.getCallingUid gives the uid of the process that sent the current IPC call, or this
     * process's own uid outside one. The matcher built here does not accept LEGACY_VALIDATOR_HASH,
     * unlike isUidTrusted.
     */
    public final void enforceCallingUid() throws SecurityException {
        try {
            int callingUid = Binder.getCallingUid();
            enforceUid(
                callingUid, 
                PackageSignatureVerifier.Companion.getDebugMatcher(
                    Companion2, 
                    this.debuggabilityEnabled
                )
            );
        } catch (WrappedMobiControlException e) {
            // The checked exception becomes the cause of a SecurityException, so callers of this
            // path only handle SecurityException.
            throw new SecurityException(e);
        }
    }

    public final void verifyCallerSignature(Uri uri) throws SecurityException {
        // The uri is only logged; the decision rests entirely on the calling uid.
        LOG.debug("verifying signature of caller {}", uri);
        enforceCallingUid();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Returns the hex SHA-256 digest, or null when the algorithm is unavailable, which both
         * matchers treat as no match. Standard algorithm names are case-insensitive, so "sha-256"
         * selects SHA-256.
         */
        private final String hashSha256(byte[] input) {
            try {
                MessageDigest digest = MessageDigest.getInstance(PackageSignatureVerifier.HASH_TYPE_SHA_256);
                Intrinsics.checkNotNullExpressionValue(digest, "getInstance(...)");
                digest.reset();
                digest.update(input);
                return StringUtils.toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                PackageSignatureVerifier.LOG.error("Cannot compute signature hash, SHA-256 is not available", (Throwable) e);
                return null;
            }
        }

        private final Predicate2<byte[]> createProductionMatcher() {
            return new Predicate2<byte[]>() {
                public final Boolean invoke(byte[] bArr) {
                    String hashSha256 = PackageSignatureVerifier.Companion.this.hashSha256(bArr);
                    if (hashSha256 == null) {
                        return false;
                    }
                    // Exact string equality, so a match depends on StringUtils.toHex producing the
                    // same letter case as the constants.
                    return Intrinsics.areEqual(hashSha256, PackageSignatureVerifier.KNOX_VALIDATOR_HASH) || Intrinsics.areEqual(hashSha256, PackageSignatureVerifier.LEGACY_VALIDATOR_HASH);
                }
            };
        }

        private final Predicate2<byte[]> createMatcher(final boolean debuggabilityEnabled) {
            return new Predicate2<byte[]>() {
                public final Boolean invoke(byte[] bArr) {
                    String hashSha256 = PackageSignatureVerifier.Companion.this.hashSha256(bArr);
                    if (hashSha256 == null) {
                        return false;
                    }
                    // The debug hash counts only if debuggabilityEnabled was true when this
                    // predicate was built, e.g. a debug-signed caller passes with true and fails
                    // with false.
                    return Intrinsics.areEqual(hashSha256, PackageSignatureVerifier.KNOX_VALIDATOR_HASH) || (debuggabilityEnabled && Intrinsics.areEqual(hashSha256, PackageSignatureVerifier.KNOX_VALIDATOR_DEBUG_HASH));
                }
            };
        }

        public static final Predicate2<byte[]> getDefaultMatcher(Companion companion) {
            return companion.createProductionMatcher();
        }

        public static final Predicate2<byte[]> getDebugMatcher(Companion companion, boolean debuggabilityEnabled) {
            return companion.createMatcher(debuggabilityEnabled);
        }

        private Companion() {
        }
    }
}
