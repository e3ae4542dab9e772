/*
 * Feature that links the Wi-Fi extensions to agent lifecycle messages. apply is subscribed to the
 * post-startup message and wipe to the agent-wipe message. Each one hands its work to the
 * execution pipeline as a SimpleTask. On startup it replays a Wi-Fi state change to the observer
 * only when a reconnect scan interval is set. On wipe it reports network loss and then clears the
 * stored settings. rollback does nothing.
 */
package wifi.extensions;

import app.feature.Feature;
import app.feature.FeatureException;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

import wifi.WifiExtensionsSettings;

@Subscriber
public final class WifiExtensionsLifecycle implements Feature
{
    private final NetworkEventObserver networkEventObserver;
    private final Pipeline executionPipeline;
    private final WifiExtensionsSettings wifiExtensionsStorage;

    @Inject
    public WifiExtensionsLifecycle(
            NetworkEventObserver networkEventObserver,
            Pipeline executionPipeline,
            WifiExtensionsSettings wifiExtensionsStorage)
    {
        this.networkEventObserver = networkEventObserver;
        this.executionPipeline = executionPipeline;
        this.wifiExtensionsStorage = wifiExtensionsStorage;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    @Override
    public void apply() throws FeatureException
    {
        executionPipeline.execute(new SimpleTask<Object, Throwable>()
        {
            @Override
            protected void executeInternal()
            {
                // A scan interval of zero or less leaves the observer untouched at startup.
                if (wifiExtensionsStorage.getReconnectScanInterval() > 0)
                {
                    networkEventObserver.onWifiStateChanged();
                }
            }
        });
    }

    @Override
    public void rollback()
    {
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws FeatureException
    {
        executionPipeline.execute(new SimpleTask<Object, Throwable>()
        {
            @Override
            protected void executeInternal()
            {
                // Loss is reported while the settings still exist, before clear removes them.
                networkEventObserver.onNetworkLost();
                wifiExtensionsStorage.clear();
            }
        });
    }
}
