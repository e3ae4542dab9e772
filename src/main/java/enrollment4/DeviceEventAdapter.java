package enrollment4;

/**
 * Told when the restful enrolment has connected the device to its deployment server.
 */
public interface DeviceEventAdapter {

    void notifySuccess();
}
