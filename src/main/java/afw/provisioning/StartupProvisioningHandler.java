package afw.provisioning;

/**
 * The provisioning handler that garvanix.AfwOrgOwnedProfileModule binds in place of
 * {@link ProvisioningCompleteHandler} on an organisation-owned managed profile; named nowhere else.
 */
public class StartupProvisioningHandler {
}
