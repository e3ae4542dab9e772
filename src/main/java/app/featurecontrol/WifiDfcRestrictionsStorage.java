package app.featurecontrol;

import com.google.inject.Inject;

/**
 * The Wi-Fi restrictions' store that the managed device's feature control module binds as one
 * instance per injector. Nothing reads or writes it yet: the module is the only place that names
 * it, so it holds nothing beyond its single instance.
 */
public class WifiDfcRestrictionsStorage {

    @Inject
    public WifiDfcRestrictionsStorage() {
    }
}
