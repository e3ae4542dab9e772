/*
 * Offers the same format, mount, unmount and storage-user operations as
 * Hidden25StorageMountManager, but through the IStorageManager binder. initMountService fetches
 * the binder from ServiceFactory, wraps it and stores it in storageManager. It also registers a
 * listener that StorageVolumeListenerFactory builds from the callback. The volume operations then
 * run through callByName, which finds each method by name and argument count. Results go through
 * StorageResultConverter, and any reflective or remote failure surfaces as SdCardException.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.IBinder;
import android.os.storage.IStorageManager;

import com.google.inject.Inject;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Hidden27StorageMountManager implements StorageMountManager {

    public static final Companion Companion = new Companion(null);
    private static final String NULL_STORAGE_MANAGER = "StorageManager is null";
    private static final Logger LOGGER = LoggerFactory.getLogger(Hidden27StorageMountManager.class);

    private final StorageVolumeListenerFactory storageListenerFactory;
    private final ServiceFactory serviceFactory;

    /**
     * Null until initMountService wraps the binder; each volume operation checks it first and
     * throws the null-manager message otherwise.
     */
    private IStorageManager storageManager;

    @Inject
    public Hidden27StorageMountManager(StorageVolumeListenerFactory storageListenerFactory, ServiceFactory serviceFactory) {
        this.storageListenerFactory = storageListenerFactory;
        this.serviceFactory = serviceFactory;
    }

    @Override
    public SdCardResult formatVolume(File mountPoint) throws SdCardException {

        IStorageManager it = this.storageManager;
        if (it != null) {
            SdCardResult result;
            try {
                // callByName returns Object, which is cast to Integer. A missing method arrives as
                // IllegalStateException, and the catch wraps it in SdCardException.
                result = StorageResultConverter.INSTANCE.convert((Integer) callByName(it, "formatVolume", mountPoint.getPath()));
            } catch (Exception e) {
                throw new SdCardException(e);
            }
            if (result != null) {
                return result;
            }
        }

        throw new SdCardException(NULL_STORAGE_MANAGER);
    }

    /**
     * Returns the stored binder interface, which is null before initMountService.
     */
    public final IStorageManager getStorageManager() {
        return this.storageManager;
    }

    @Override
    public List<Integer> getStorageUsers(File mountPoint) throws SdCardException {

        IStorageManager it = this.storageManager;
        if (it != null) {
            List<Integer> list;
            try {
                // The reflected result is cast to int[] and copied into a List in order.
                int[] users = (int[]) callByName(it, "getStorageUsers", mountPoint.getPath());
                list = ArraysKt.toList(users);
            } catch (Exception e) {
                throw new SdCardException(e);
            }
            if (list != null) {
                return list;
            }
        }

        throw new SdCardException(NULL_STORAGE_MANAGER);
    }

    @Override
    public void initMountService(Function0<Unit> onStorageUpdated) throws SdCardException {

        // Same sequence as Hidden25StorageMountManager: no binder or a null asInterface result
        // throws before storageManager is set. A repeat call stores the new interface and
        // registers another listener.
        IBinder binder = serviceFactory.getMountService();

        if (binder == null) {
            LOGGER.error("Can't get mount service");
            throw new SdCardException("Error getting MountService");
        }

        IStorageManager it = IStorageManager.Stub.asInterface(binder);

        if (it == null) {
            throw new SdCardException("Error registering Listener");
        }

        this.storageManager = it;

        try {
            it.registerListener(storageListenerFactory.create(onStorageUpdated));
        } catch (Exception e) {
            throw new SdCardException("Error registering Listener: Throwable", e);
        }
    }

    @Override
    public SdCardResult mountVolume(File mountPoint) throws SdCardException {
        IStorageManager it = storageManager;
        if (it == null) {
            throw new SdCardException(NULL_STORAGE_MANAGER);
        }

        try {
            // Unlike formatVolume, a null from the converter is returned as it is rather than
            // becoming an exception.
            return StorageResultConverter.INSTANCE.convert((Integer) callByName(it, "mountVolume", mountPoint.getPath()));
        } catch (Exception e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public void unmountVolume(File mountPoint, boolean force) throws SdCardException {

        IStorageManager it = storageManager;
        if (it == null) {
            throw new SdCardException(NULL_STORAGE_MANAGER);
        }

        try {
            // The three arguments select the (String, boolean, boolean) lookup; force is boxed
            // into the varargs array and unboxed again by Method.invoke.
            callByName(it, "unmountVolume", mountPoint.getPath(), force, false);
        } catch (Exception e) {
            throw new SdCardException(e);
        }
    }

    /**
     * The volume calls by path are the hidden interface's up to Android 8.1, the range of this
     * manager and of Enterprise80SdCardManager; the Android 15 platform the build compiles against
     * no longer declares them, so they are called by name.
     */
    static Object callByName(IStorageManager manager, String name, Object... args) {
        // Parameter types depend only on the argument count: one argument means (String), and any
        // other count means (String, boolean, boolean). A call with a different signature needs
        // this line changed.
        Class<?>[] types = args.length == 1 ? new Class<?>[]{String.class} : new Class<?>[]{String.class, boolean.class, boolean.class};
        try {
            // getMethod finds only public methods. An exception thrown by the remote call arrives
            // as InvocationTargetException, which is a ReflectiveOperationException, so it is also
            // rewrapped as IllegalStateException carrying the method name.
            return IStorageManager.class.getMethod(name, types).invoke(manager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name + " failed", e);
        }
    }

    public static final class Companion {
        private Companion() {

        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
