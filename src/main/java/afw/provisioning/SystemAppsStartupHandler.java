package afw.provisioning;

/**
 * Bound by the default whitelist module and named nowhere else: no caller shows what it does, so
 * it is an injectable class with no members.
 */
public class SystemAppsStartupHandler {
}
