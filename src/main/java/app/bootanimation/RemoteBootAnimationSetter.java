/*
 * Sets the boot animation through RemoteDeviceService.setBootAnimation, wrapping a RemoteException
 * in a BootAnimationException whose message names the file path.
 */
package app.bootanimation;

import android.os.RemoteException;

import com.google.inject.Inject;

import remote.RemoteDeviceService;

public class RemoteBootAnimationSetter implements BootAnimationSetter {

    private final RemoteDeviceService service;

    @Inject
    public RemoteBootAnimationSetter(RemoteDeviceService service) {
        this.service = service;
    }

    @Override
    public void setBootAnimation(String filePath) throws BootAnimationException {
        try {
            // Same flow as the legacy setter; only the service method called differs.
            service.setBootAnimation(filePath);
        } catch (RemoteException e) {
            throw new BootAnimationException(String.format("Failed to set Boot animation from %s", filePath), e);
        }
    }
}
