package app.kickoff;

import com.google.inject.Inject;

import app.messagebus.Priority;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.PreferenceEditor;
import app.util2.ValueLookup;

/**
 * Track device enrollment status.
 */
@Subscriber
public class EnrollmentStatus {

    private static final String enrollmentStatusKey = "enrollment_status";
    private static final String enrolledKey = "is_enrolled";

    private final ValueLookup storage;

    @Inject
    public EnrollmentStatus(ValueLookup storage) {
        this.storage = storage;
    }

    /**
     * Reads the enrollment status of the device stored with a simple key value.
     * Set when the device becomes ready and cleared on agent wipe.
     *
     * @param storage read the enrollment status from this storage
     * @return whether the device is currently enrolled.
     */
    public static synchronized boolean isEnrolled(ValueLookup storage) {

        // A flag that was never written reads as false, so a fresh install counts as not enrolled.
        return storage.resolveDefault(enrollmentStatusKey)
                .getBoolean(enrolledKey, false);
    }

    /**
     * Static synchronized like isEnrolled, so calls through these two methods are serialized.
     */
    private static synchronized void storeEnrolled(ValueLookup storage, boolean isEnrolled) {
        PreferenceEditor editor = new PreferenceEditor(false);
        editor.putBoolean(enrolledKey, isEnrolled);
        storage.resolveDefault(enrollmentStatusKey).apply(editor);
    }

    @SuppressWarnings("unused")
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onDeviceReady() {
        storeEnrolled(storage, true);
    }

    @SuppressWarnings("unused")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.agentWipe", withPriority = Priority.HIGHER))
    public void onWipe() {
        storeEnrolled(storage, false);
    }
}
