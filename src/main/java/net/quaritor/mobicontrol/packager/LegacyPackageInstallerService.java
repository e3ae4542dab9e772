/*
 * Runs as an IntentService that passes each non-null intent's action and the intent itself to an
 * injected PackageIntentHandler. A static counter tracks live instances so isRunning can report
 * whether any is alive.
 */
package net.quaritor.mobicontrol.packager;

import android.app.IntentService;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import packager.PackageIntentHandler;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class LegacyPackageInstallerService extends IntentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LegacyPackageInstallerService.class);
    /**
     * Shared by all instances; raised in onCreate before super and lowered in onDestroy after
     * super, so isRunning covers the whole lifecycle.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    @Inject
    private PackageIntentHandler handler;

    public LegacyPackageInstallerService() {
        super(LegacyPackageInstallerService.class.getSimpleName());
    }

    static boolean isRunning() {
        return RUNNING.get() > 0;
    }

    @Override
    public void onCreate() {
        RUNNING.incrementAndGet();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RUNNING.decrementAndGet();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            LOGGER.error("- Skipping null intent");
            return;
        }

        // Injection happens here, per intent, so handler stays null until the first intent is
        // handled.
        InjectorAccess.getInjector().injectMembers(this);

        final String action = intent.getAction();
        handler.handleAction(action, intent);
    }

}
