/*
 * Provides the device id and name. The setters take a Kotlin Continuation and return Object, which
 * is the coroutine calling shape.
 */
package enrollment.deviceinfo2;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface DeviceIdentityProvider {

    String getId();

    Object setDeviceId(String deviceId, Continuation<? super Unit> continuation);

    Object setDeviceName(String deviceName, Continuation<? super Unit> continuation);

    String getName();
}
