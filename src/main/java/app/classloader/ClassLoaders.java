package app.classloader;

import dalvik.system.DelegateLastClassLoader;

/**
 * Contains utility method for creating the {@link DelegateLastClassLoader}.
 */
public final class ClassLoaders {

    /**
     * The returned loader searches the APK before delegating to the context loader.
     */
    public static DelegateLastClassLoader createClassLoader(String apkPath, ClassLoader context) {
        return new DelegateLastClassLoader(apkPath, context);
    }
}
