/*
 * Controller whose two operations do nothing and always report failure by returning false.
 */
package mobiledata2;

public class NoopMobileDataController implements MobileDataController {
    @Override
    public boolean setMobileData(boolean isEnabled) {
        return false;
    }

    @Override
    public boolean applyMobileData(boolean isEnabled) {
        return false;
    }
}
