/*
 * Binding module that also holds the pending action and URI launcher map binders set by an
 * ActionBindingsInstaller, so a subclass's configure can add entries through the getters.
 */
package app.modules;

import com.google.inject.multibindings.MapBinder;

import app.dialog2.FragmentLauncher;
import app.kiosk.UriLaunchHandler;
import app.pending.PendingActionType;

public abstract class ActionLaunchModule extends BaseBindingsModule {

    private MapBinder<PendingActionType, FragmentLauncher> pendingActionWorkerBinder;
    private MapBinder<String, UriLaunchHandler> uriLauncherMapBinder;

    /**
     * Returns null until an ActionBindingsInstaller has visited this module.
     */
    public MapBinder<PendingActionType, FragmentLauncher> getPendingActionWorkerBinder() {
        return pendingActionWorkerBinder;
    }

    public MapBinder<String, UriLaunchHandler> getUriLauncherMapBinder() {
        return uriLauncherMapBinder;
    }

    public void setPendingActionWorkerBinder(MapBinder<PendingActionType, FragmentLauncher> pendingActionWorkerBinder) {
        this.pendingActionWorkerBinder = pendingActionWorkerBinder;
    }

    /**
     * Package-private, unlike the pending action setter, so only code in app.modules can set it.
     */
    void setUrlLauncherBinder(MapBinder<String, UriLaunchHandler> uriLauncherMapBinder) {
        this.uriLauncherMapBinder = uriLauncherMapBinder;
    }
}
