package enrollment.deviceinfo2;

import qh.e0_2;

import wh.f_2;

/**
 * Token calls take a continuation and return their result as Object.
 */
public interface DeviceIdentityProvider {

    String getId();

    Object requestAccessToken(String str, f_2<? super e0_2> continuation);

    Object refreshAccessToken(String str, f_2<? super e0_2> continuation);

    String getName();
}
