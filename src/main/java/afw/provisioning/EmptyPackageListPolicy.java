package afw.provisioning;

/**
 * The package list policy of an organisation-owned managed profile, bound by
 * garvanix.AfwOrgOwnedProfileModule and named nowhere else: a policy with no packages.
 */
public class EmptyPackageListPolicy {
}
