/*
 * Extends the shared-binder visitor with two more map binders: pending action types to
 * FragmentLauncher, and string keys to UriLaunchHandler. visitBinder must run before visitModule,
 * because visitModule hands over whatever the fields hold, and that is null before then.
 */
package app.modules;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;

import app.dialog2.FragmentLauncher;
import app.kiosk.UriLaunchHandler;
import app.pending.PendingActionType;

public class ActionBindingsInstaller extends MainBindingsInstaller {

    private MapBinder<PendingActionType, FragmentLauncher> pendingActionWorkerBinder;
    private MapBinder<String, UriLaunchHandler> uriLauncherMapBinder;

    @Override
    public void visitModule(Module module) {
        // Runs first, so every BaseBindingsModule, including an ActionLaunchModule, also receives
        // the shared binders.
        super.visitModule(module);
        if (module instanceof ActionLaunchModule) {
            ActionLaunchModule actionModule = (ActionLaunchModule) module;
            actionModule.setUrlLauncherBinder(uriLauncherMapBinder);
            actionModule.setPendingActionWorkerBinder(pendingActionWorkerBinder);
        }
    }

    @Override
    public void visitBinder(Binder binder) {
        super.visitBinder(binder);
        pendingActionWorkerBinder = MapBinder.newMapBinder(binder, PendingActionType.class, FragmentLauncher.class);
        uriLauncherMapBinder = MapBinder.newMapBinder(binder, String.class, UriLaunchHandler.class);
    }
}
