package app.esim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;
import android.widget.ListView;

import app.accounts.ConnectionSettings;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.KeyValueStore;
import comm.messages.DsNotification;
import comm.messages.DsNotificationStore;
import comm.messages.NotifyType;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEuiccManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * An eSIM download that the platform answers with a resolvable error (the user must confirm it, on
 * Android's own screen) becomes the ESIM_RESOLVE_ERROR pending action; the user opens it from the
 * pending actions screen, the download is asked again from that screen, the platform's resolvable
 * answer opens its resolution screen, and that screen's OK reaches the server as the eSIM added,
 * the pending action gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = EsimResolutionTest.PlatformEuicc.class)
public class EsimResolutionTest {
    /** The platform's eUICC: it keeps each download's and resolution's callback, and answers later through it. */
    @Implements(EuiccManager.class)
    public static class PlatformEuicc extends ShadowEuiccManager {
        static volatile PendingIntent download;
        static volatile PendingIntent resolution;
        static volatile Activity resolutionScreenOwner;

        @Implementation
        protected void downloadSubscription(DownloadableSubscription subscription, boolean switchAfterDownload,
                                            PendingIntent callbackIntent) {
            download = callbackIntent;
        }

        @Implementation
        protected void startResolutionActivity(Activity activity, int requestCode, Intent resultIntent,
                                               PendingIntent callbackIntent) {
            resolutionScreenOwner = activity;
            resolution = callbackIntent;
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    /** The platform's statics outlive the test (later tests share the sandbox): the resolution screen holds its application. */
    @After
    public void dropTheResolutionScreen() {
        PlatformEuicc.resolutionScreenOwner = null;
    }

    @Test
    public void theUserResolvesTheDownloadFromItsPendingAction() throws Exception {
        Context context = agent.application();
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        ((ShadowEuiccManager) Shadow.extract(context.getSystemService(EuiccManager.class))).setIsEnabled(true);
        PendingActionManager pending = agent.get(PendingActionManager.class);

        PlatformEuicc.download = null;
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("esim_policy add -code LPA-0011 -switchAfterDownload 0"));
        PendingIntent first = await(() -> PlatformEuicc.download);
        answer(context, first, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR);
        for (int i = 0; i < 400 && pending.getActionsByType2(PendingActionType.ESIM_RESOLVE_ERROR).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, pending.getActionsByType2(PendingActionType.ESIM_RESOLVE_ERROR).size());
        assertEquals("LPA-0011", pending.getActionsByType2(PendingActionType.ESIM_RESOLVE_ERROR).get(0).getId());

        // the user opens it: the download is asked again, from the pending actions screen
        PlatformEuicc.download = null;
        PendingActionActivity screen = Robolectric.buildActivity(PendingActionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = screen.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PendingIntent again = await(() -> PlatformEuicc.download);
        assertEquals(EsimResolutionActions.ACTION_START_RESOLUTION, shadowOf(again).getSavedIntent().getAction());

        // the platform answers that the user must resolve it: its resolution screen opens over the agent's
        PlatformEuicc.resolution = null;
        answer(context, again, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_RESOLVABLE_ERROR);
        PendingIntent resolved = await(() -> PlatformEuicc.resolution);
        assertSame(screen, PlatformEuicc.resolutionScreenOwner);

        // the user confirms: the profile is on the eUICC, the server hears it added
        shadowOf(context.getSystemService(SubscriptionManager.class)).setAllSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(11).setIccId("8901000000000000011")
                        .setDisplayName("Carrier").setIsEmbedded(true).setSimSlotIndex(0).buildSubscriptionInfo());
        answer(context, resolved, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK);
        KeyValueStore status = null;
        for (int i = 0; i < 400 && status == null; i++) {
            for (DsNotification notification : agent.get(DsNotificationStore.class).getAll()) {
                KeyValueStore config = notification.getConfig();
                if (notification.component2() == NotifyType.ESIM_STATUS_NOTIFY && "LPA-0011".equals(config.getString("code"))
                        && "success".equals(config.getString("result"))) {
                    status = config;
                }
            }
            if (status == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no success reported for LPA-0011", status);
        assertEquals("add", status.getString("action"));
        assertTrue(pending.getActionsByType2(PendingActionType.ESIM_RESOLVE_ERROR).isEmpty());
    }

    private interface Source<T> {
        T get();
    }

    private static <T> T await(Source<T> source) throws InterruptedException {
        for (int i = 0; i < 400 && source.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        T value = source.get();
        assertNotNull(value);
        return value;
    }

    /** The platform's answer: the callback's broadcast, with the result code as its initial result. */
    private static void answer(Context context, PendingIntent callback, int resultCode) {
        context.sendOrderedBroadcast(shadowOf(callback).getSavedIntent(), null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
