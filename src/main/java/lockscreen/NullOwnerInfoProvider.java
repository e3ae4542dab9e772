/*
 * Lock screen message source that always reports no message by returning null.
 */
package lockscreen;

import device.snapshot.LockscreenMessageSource;

public class NullOwnerInfoProvider implements LockscreenMessageSource {

    @Override
    public String readMessage() {
        return null;
    }

}
