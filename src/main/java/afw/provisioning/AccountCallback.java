package afw.provisioning;

/**
 * Told how the creation of a managed account ended: the account added (its name and type) with
 * the device hint, or the error text.
 */
public interface AccountCallback {

    void onAccountAdded(NetworkInfo2 account, String deviceHint);

    void onAccountError(String error);
}
