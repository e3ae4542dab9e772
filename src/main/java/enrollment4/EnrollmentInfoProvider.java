/*
 * Declares one suspend-style lookup that resolves to an EnrollmentDeviceInfo.
 */
package enrollment4;

import enrollment5.EnrollmentDeviceInfo;

import kotlin.coroutines.Continuation;

public interface EnrollmentInfoProvider {

    Object getInfo(Continuation<? super EnrollmentDeviceInfo> continuation);
}
