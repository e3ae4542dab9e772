/*
 * Converts package lists to and from base64 strings of serialized Play DPC consistency tokens,
 * whose device-local policy holds one product policy per package. Encoding picks a per-package
 * availability from the list mode, builds the policy, wraps it in a ConsistencyToken and
 * base64-encodes the protobuf bytes. Decoding reverses this into a PackagePolicyList.
 * resolvePackageNames expands package macros before encoding. The class holds no state and has
 * only static methods.
 */
package ixbelio;

import com.google.play.enterprise.proto.Dpc$ConsistencyToken;
import com.google.play.enterprise.proto.Dpc$Policy;
import com.google.play.enterprise.proto.Dpc$ProductId;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationMacroResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  Utility class to encode/decode Google DPC tokens.
 DPC tokens control Restrictions imposed by Google Play Store.
 */
public final class PlayPolicyTokenCodec {

    private static final Logger LOG = LoggerFactory.getLogger(PlayPolicyTokenCodec.class);

    private PlayPolicyTokenCodec() {
        // Utility class
    }

    /**
     * Sets the list-wide availability policy and adds one product policy per package, in input
     * order, all with the same per-package availability. An empty list gives a policy with only
     * the availability policy set.
     */
    private static Dpc$Policy buildPolicy(final List<String> packages,
                                         final Dpc$Policy.ProductAvailabilityPolicy productPolicy,
                                         final Dpc$Policy.ProductPolicy.ProductAvailability productAvailability) {

        final Logger logger = LOG;

        final Dpc$Policy.Builder builder = Dpc$Policy.newBuilder()
                .setProductAvailabilityPolicy(productPolicy);

        for (final String pkg : packages) {
            builder.addProductPolicy(buildProductPolicy(pkg, productAvailability));
            logger.debug("Added {}", pkg);
        }
        return builder.build();
    }

    //  Returns null if the product policy cannot be built
    private static Dpc$Policy.ProductPolicy buildProductPolicy(final String pkg,
            final Dpc$Policy.ProductPolicy.ProductAvailability productAvailability) {
        // Each product id names the package with the Android app and Android apps types; any
        // exception while building is logged with the package name.
        try {
            return Dpc$Policy.ProductPolicy.newBuilder().setProductionId(
                    Dpc$ProductId.newBuilder()
                            .setPackageName(pkg)
                            .setFirstType(Dpc$ProductId.FirstType.ANDROID_APP)
                            .setSecondType(Dpc$ProductId.SecondType.ANDROID_APPS)
                            .build())
                    .setProductAvailability(productAvailability)
                    .build();
        } catch (Exception exc) {
            LOG.error("DPC build Failed for {}", pkg, exc);
        }
        return null;
    }

    /**
     * Create PackagePolicyList from encoded DPC token.
     * @param token the base64-encoded token
     * @return a PackagePolicyList containing all package names and the list mode, or null if the token is invalid
     */
    static PackagePolicyList decodeToken(final String token) {
        final Logger logger = LOG;

        logger.debug("Decode DPC token: {}", token);
        // Only protobuf parse failures become null below; a string that is not valid base64 makes
        // the standard decoder throw IllegalArgumentException to the caller.
        byte[] bytes = Base64.getDecoder().decode(token);
        Dpc$ConsistencyToken consistencyToken;
        try {
             consistencyToken = Dpc$ConsistencyToken.parseFrom(bytes);
        } catch (InvalidProtocolBufferException exc) {
            logger.error("Invalid Protocol Buffer", exc);
            return null;
        }
        final Dpc$Policy policy = consistencyToken.getDeviceLocalPolicy();
        final List<Dpc$Policy.ProductPolicy> productPolicies = policy.getProductPolicyList();

        PackagePolicyList policyList;
        // An empty package list is accepted only with an unspecified availability policy, which is
        // what encodeClear produces; an empty allow or block list decodes to null.
        if (productPolicies.isEmpty()) {
            if (policy.getProductAvailabilityPolicy() ==
                    Dpc$Policy.ProductAvailabilityPolicy.PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED) {
                policyList = new PackagePolicyList(PackagePolicyList.Mode.UNSPECIFIED);
            } else {
                return null;
            }
        } else {
            // Non-empty lists take their mode only from the list-wide policy. Per-package
            // availability is logged but not stored, so a BLOCKLIST token whose entries say
            // AVAILABLE still decodes as BLOCK.
            if (policy.getProductAvailabilityPolicy() ==
                Dpc$Policy.ProductAvailabilityPolicy.ALLOWLIST) {
                policyList = new PackagePolicyList(PackagePolicyList.Mode.ALLOW);
            } else {
                //  Any other availability policy is treated as a block list
                policyList = new PackagePolicyList(PackagePolicyList.Mode.BLOCK);
            }
            for (final Dpc$Policy.ProductPolicy productPolicy : productPolicies) {
                final Dpc$Policy.ProductPolicy
                        .ProductAvailability availability = productPolicy.getProductAvailability();
                final String packageName = productPolicy.getProductionId().getPackageName();
                logger.debug("Package {}, Availability {}", packageName, availability.toString());
                policyList.addPackage(packageName);
            }
        }
        return policyList;
    }

    public static String encodeAllowList(final List<String> packages) {
        LOG.debug("Encode AllowList begin:");
        return encodePolicy(Dpc$Policy.ProductAvailabilityPolicy.ALLOWLIST, packages);
    }

    public static String encodeBlockList(final List<String> packages) {
        LOG.debug("Encode BlockList begin:");
        return encodePolicy(Dpc$Policy.ProductAvailabilityPolicy.BLOCKLIST, packages);
    }

    public static String encodeClear() {
        LOG.debug("Encode Clear begin:");
        return encodePolicy(Dpc$Policy.ProductAvailabilityPolicy.PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED,
                //  Dpc token with empty package name list will remove previous restriction
                new ArrayList<>());
    }

    /**
     * Maps ALLOWLIST to AVAILABLE, BLOCKLIST to BLOCKED, and an unspecified list policy to
     * unspecified availability for every package. Any other list policy leaves the policy null,
     * and the method returns null. Example: encodeBlockList with two packages yields a token whose
     * policy is BLOCKLIST with two BLOCKED product policies.
     */
    private static String encodePolicy(final Dpc$Policy.ProductAvailabilityPolicy availabilityPolicy,
            final List<String> packages) {
        Dpc$Policy deviceLocalPolicy = null;

        if (availabilityPolicy== Dpc$Policy.ProductAvailabilityPolicy.ALLOWLIST) {
            deviceLocalPolicy =
                    buildPolicy(packages, availabilityPolicy, Dpc$Policy.ProductPolicy.ProductAvailability.AVAILABLE);
        } else if (availabilityPolicy== Dpc$Policy.ProductAvailabilityPolicy.BLOCKLIST) {
            deviceLocalPolicy =
                    buildPolicy(packages, availabilityPolicy, Dpc$Policy.ProductPolicy.ProductAvailability.BLOCKED);
        } else if (availabilityPolicy== Dpc$Policy.ProductAvailabilityPolicy.PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED) {
            deviceLocalPolicy =
                    buildPolicy(packages, availabilityPolicy, Dpc$Policy.ProductPolicy.ProductAvailability.PRODUCT_AVAILABILITY_UNSPECIFIED);
        }

        if (deviceLocalPolicy != null) {
            // The policy goes into the device-local policy field of a ConsistencyToken. The
            // serialized bytes use standard padded base64, which decodeToken reads back with the
            // matching decoder.
            Dpc$ConsistencyToken message = Dpc$ConsistencyToken.newBuilder().setDeviceLocalPolicy(deviceLocalPolicy).build();

            String token = Base64.getEncoder().encodeToString(message.toByteArray());
            LOG.debug("Encode end: DPC token {}", token);
            return token;
        }
        return null;
    }

    /**
     * Resolves macros in package names.
     * @param cmdLinePackages a list of package names, possibly containing macros
     * @return a list of actual package names
     */
    public static List<String> resolvePackageNames(final List<String> cmdLinePackages) {
        //  One name may resolve to several packages
        final List<String> packageIds = new ArrayList<>();
        // Each name is passed to ApplicationMacroResolver and all results are appended in input
        // order; duplicates are kept, and an empty input gives an empty list.
        for (String pkg : cmdLinePackages) {
            packageIds.addAll(ApplicationMacroResolver.resolvePackageName(pkg));
        }
        return packageIds;
    }

}
