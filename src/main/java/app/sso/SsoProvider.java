/*
 * Lists the SSO providers, each with a lowercase name string returned by getName.
 */
package app.sso;

public enum SsoProvider {
    MICROSOFT("microsoft"),
    NONE("none");

    private final String name;

    private SsoProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
