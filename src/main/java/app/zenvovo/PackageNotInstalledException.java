package app.zenvovo;

/**
 * The authenticator app that the shared device signs in with is not installed (yet).
 */
public class PackageNotInstalledException extends ZenvovoException {

    public PackageNotInstalledException(String packageName) {
        super("Authenticator package not installed: " + packageName);
    }
}
