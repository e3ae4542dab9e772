package app.bootanimation;

/**
 * The implementation is chosen per Android version and device model by the boot animation modules.
 */
public interface BootAnimationSetter {

    /**
     * Sets boot animation file path
     * @param filePath path to boot animation file
     * @throws BootAnimationException on boot animation setting failure
     */
    void setBootAnimation(String filePath) throws BootAnimationException;
}
