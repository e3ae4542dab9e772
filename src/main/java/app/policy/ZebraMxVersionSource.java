/*
 * Reads the MX version from the Zebra SystemInformationReporting bridge and returns it as a Guava
 * Optional. Remote failures, runtime failures and a null version all come back as absent.
 */
package app.policy;

import android.content.Context;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.SystemInformationReporting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZebraMxVersionSource implements MxVersionSource {

    private static final Logger logger = LoggerFactory.getLogger(ZebraMxVersionSource.class);

    private final Context context;

    @Inject
    public ZebraMxVersionSource(Context context) {
        this.context = context;
    }

    private SystemInformationReporting getReporting() throws RemoteException {
        SystemInformationReporting reporting = SystemInformationReporting.getInstanceBlocking(context, 1000L);
        // A service that is not ready is turned into a RemoteException, so getMxVersion handles it
        // like any other remote failure.
        if (!reporting.isServiceReady()) {
            logger.error("Failed to get instance !!");
            throw new RemoteException();
        }
        return reporting;
    }

    @Override
    public Optional<String> getMxVersion() {
        try {
            String v = getReporting().getMXVersionInfo();
            logger.debug("Zebra version is:{}", v);
            // fromNullable maps a null version string to absent, so callers never receive null.
            return Optional.fromNullable(v);
        } catch (RemoteException e) {
            logger.error("failed to remote access:", e);
        } catch (RuntimeException e) {
            logger.error("failed to read MX version info", e);
        }

        // Reached only after one of the catch blocks, so every failure comes back as absent.
        return Optional.absent();
    }
}
