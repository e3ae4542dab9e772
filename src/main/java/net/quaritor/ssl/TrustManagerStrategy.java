package net.quaritor.ssl;

/**
 * How a TLS connection decides whether to trust its server: UNIFIED checks the chain against the
 * agent's trust stores (and the system's where allowed), APP_CATALOG also takes the certificates
 * the user trusted for the App Catalog, PERMISSIVE trusts any server and offers no client
 * certificate.
 */
public enum TrustManagerStrategy {
    UNIFIED,
    APP_CATALOG,
    PERMISSIVE
}
