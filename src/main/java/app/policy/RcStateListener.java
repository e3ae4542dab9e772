package app.policy;

/**
 * Receives each change in RC detection state. All callbacks return void, so a listener can observe
 * a change but not refuse it.
 */
public interface RcStateListener {

    /**
     * Called whenever active configuration gets reset. This means there is no cached RC API used and no RC API detection
     * was done yet. E.g. the current MDM was unknown and therefore (initial) RC detection is still in progress.
     */
    void onReset();

    /**
     * Called whenever a matching MDM got detected or when an already detected MDM gets updated.
     * @param configuration vendor related configuration
     */
    void onConfigurationSet(ApiConfiguration configuration);

    /**
     * Called whenever an MDM or RC API gets resolved that was previously detected as dormant but is now active.
     * In other words an active MDM backend just got initialized, remote control API registered or listener registered
     * to internal data changes.
     * @param mdm the model referring to MDM backend that got enabled
     */
    void onMdmEnabled(DeviceModel2 mdm);

    /**
     * Called whenever an already detected MDM or RC API get dormant. This means a MDM backend was shut down and
     * therefore disabled.
     * @param mdm the model referring to MDM backend that got disabled
     */
    void onMdmDisabled(DeviceModel2 mdm);

    /**
     * Called whenever another RC API gets detected or detected API configuration gets updated.
     * @param rcApi current detected RC API
     */
    void onRcApiChanged(RcApi rcApi);
}
