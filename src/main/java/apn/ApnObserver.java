package apn;

/**
 * Watches the device's preferred APN between register and unregister (the APN settings applier
 * stops watching while it writes the APNs itself).
 */
public interface ApnObserver {
    void register();

    void unregister();
}
