/*
 * Implements USB function control on the platform's long bitmask of current functions. Names are
 * parsed into a mask, which is then checked against the current mask or written as the new one.
 * Each UsbManager call sits in a small package-visible method so tests can replace it. Names the
 * parser rejects with IllegalArgumentException are logged and treated as not enabled or not set.
 */
package usb.control;

import android.hardware.usb.UsbManager;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitmaskUsbFunctionController implements UsbFunctionControl {
    private final static Logger logger = LoggerFactory.getLogger(BitmaskUsbFunctionController.class);
    private final UsbManager usbManager;

    @Inject
    BitmaskUsbFunctionController(final UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    @Override
    public boolean isFunctionEnabled(final String functionName) {
        try {
            long functionMask = getCurrentFunctions();
            // NONE is tested as an empty current mask instead of by the subset test below, because
            // a subset test against an empty requested mask would hold for any current mask.
            if (UsbFunctionNames.NONE.equals(functionName)) {
                return functionMask == 0;
            }
            long functions = parseFunctions(functionName);
            // This is a subset test: with current bits A|B, asking for A gives true and asking for
            // A|C gives false.
            return (functionMask & functions) == functions;
        } catch (final IllegalArgumentException e) {
            logger.debug("{} is not a valid function.", functionName, e);
            return false;
        }
    }

    @Override
    public void enableMtp() {
        setFunction(UsbFunctionNames.MTP);
    }

    @Override
    public void enableAccessory() {
        setFunction(UsbFunctionNames.NONE);
    }

    @VisibleForTesting
    long getCurrentFunctions() {
        return usbManager.getCurrentFunctions();
    }

    @VisibleForTesting
    void setFunction(final String function) {
        logger.debug("Set USB function to {}", function);
        try {
            setCurrentFunctions(parseFunctions(function));
        } catch (final IllegalArgumentException e) {
            logger.debug("{} is not a valid/settable function.", function, e);
        }
    }

    @VisibleForTesting
    void setCurrentFunctions(long functions) {
        usbManager.setCurrentFunctions(functions);
    }

    @VisibleForTesting
    long parseFunctions(final String function) {
        return UsbManager.usbFunctionsFromString(function);
    }
}
