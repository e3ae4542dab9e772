/*
 * Lazily binds the NetMotion mobility client service and hands it to subclasses once bound.
 * getMobilityService returns the service at once if it is already bound. Otherwise it checks that
 * the client package is installed, starts binding and blocks the caller on a shared lock until
 * onMobilityServiceBound signals it or 10 seconds pass. The bound callback wakes the waiter and
 * then registers the state-change listener given at construction. Binding state is read from the
 * service itself, so a wait that ends by timeout is caught by the check that follows it.
 */
package app.vpn;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nmwco.mobility.client.sdk.service.MobilityClientService;
import com.nmwco.mobility.client.sdk.service.MobilityServiceException;
import com.nmwco.mobility.client.sdk.state.MobilityStateChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class MobilityServiceConnector implements MobilityClientService.MobilityServiceListener {
    private static final Logger LOG = LoggerFactory.getLogger(MobilityServiceConnector.class);
    /**
     * Monitor used only to let a binding caller wait for the bound callback.
     */
    private final Object lock = new Object();
    private final Context context;
    private final MobilityClientService service;
    private final MobilityStateChangeListener listener;

    public MobilityServiceConnector(final Context context,
                                    final MobilityClientService service,
                                    final MobilityStateChangeListener listener) {
        this.context = context;
        this.service = service;
        this.listener = listener;
    }

    /**
     * Throws VpnException.Profile if the wait is interrupted, or if the service is still unbound
     * once the wait ends.
     */
    private void waitForBinding() throws VpnException.Profile {
        service.bindService(context, this);
        synchronized (lock) {
            try {
                lock.wait(10_000L);
            } catch (final InterruptedException e) {
                throw new VpnException.Profile("Failed to bind NetMotion VPN service.", e);
            }
        }

        // check that the service is bound after waiting
        if (!service.isServiceBound()) {
            throw new VpnException.Profile("Failed to bind NetMotion VPN service.");
        }
    }

    /**
     * Synchronized on this object, so concurrent callers bind one at a time. A caller that enters
     * after a successful bind gets the service at once.
     */
    protected synchronized MobilityClientService getMobilityService() throws VpnException.Profile {
        if (service.isServiceBound()) {
            return service;
        } else if (!isNetMotionInstalled()) {
            throw new VpnException.Profile("NetMotion App not installed on device.");
        }
        waitForBinding();
        return service;
    }

    boolean isNetMotionInstalled() {
        try {
            // Looking up package info with no flags serves only as a presence test. Any runtime
            // error from the package manager also counts as not installed.
            context.getPackageManager().getPackageInfo("com.nmwco.mobility.client", 0);
            return true;
        } catch (final PackageManager.NameNotFoundException | RuntimeException ignored) {
            LOG.debug("NetMotion package is not installed");
            return false;
        }
    }

    @Override
    public void onMobilityServiceBound() {
        synchronized (lock) {
            lock.notifyAll();
        }

        try {
            service.setMobilityStateChangeListener(listener);
            LOG.debug("NetMotionVpn service is bound");
        } catch (final MobilityServiceException e) {
            LOG.error("failed to setMobilityStateChangeListener", e);
        }
    }

    @Override
    public void onMobilityServiceDisconnected() {
        LOG.debug("NetMotionVpn service is disconnected");
    }
}
