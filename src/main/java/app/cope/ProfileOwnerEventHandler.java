package app.cope;

/**
 * What the device owner does when the work profile's agent asks for its state
 * (CopeServiceContract.handleProfileOwnerEvent): DeviceStateReporter sends it over.
 */
public interface ProfileOwnerEventHandler {
    void report();
}
