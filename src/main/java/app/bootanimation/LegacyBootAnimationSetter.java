/*
 * Sets the boot animation through RemoteDeviceService's legacy call, wrapping a RemoteException in
 * a BootAnimationException whose message names the file path.
 */
package app.bootanimation;

import android.os.RemoteException;

import com.google.inject.Inject;

import remote.RemoteDeviceService;

public class LegacyBootAnimationSetter implements BootAnimationSetter {

    private final RemoteDeviceService service;

    @Inject
    public LegacyBootAnimationSetter(RemoteDeviceService service) {
        this.service = service;
    }

    @Override
    public void setBootAnimation(String filePath) throws BootAnimationException {
        try {
            // The path is passed on unchanged; this class does not check it.
            service.setBootAnimationLegacy(filePath);
        } catch (RemoteException e) {
            throw new BootAnimationException(String.format("Failed to set Boot animation from %s", filePath), e);
        }
    }
}
