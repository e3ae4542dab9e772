package app.esim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccManager;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.KeyValueStore;
import comm.messages.DsNotification;
import comm.messages.DsNotificationStore;
import comm.messages.NotifyType;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEuiccManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * "esim_policy add" on an Android 15 device owner whose eUICC is on: the download goes to the platform, and its
 * answer (the broadcast it sends back through the download's pending intent, with its result code) reaches the
 * server as the eSIM's status: an error code fails the add with that code, OK (the profile now on the eUICC)
 * reports it as added. "esim_policy remove" of an eSIM the agent installed asks the platform to delete its
 * subscription, and the platform's OK reaches the server as removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = EsimDownloadTest.PlatformEuicc.class)
public class EsimDownloadTest {
    /** The platform's eUICC: it takes a download and answers later through the pending intent it was given. */
    @Implements(EuiccManager.class)
    public static class PlatformEuicc extends ShadowEuiccManager {
        static volatile PendingIntent download;
        static volatile PendingIntent delete;

        @Implementation
        protected void downloadSubscription(DownloadableSubscription subscription, boolean switchAfterDownload,
                                            PendingIntent callbackIntent) {
            download = callbackIntent;
        }

        @Implementation
        protected void deleteSubscription(int subscriptionId, PendingIntent callbackIntent) {
            delete = callbackIntent;
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void thePlatformsAnswerIsReported() throws Exception {
        Context context = agent.application();
        ScriptService scripts = agent.get(ScriptService.class);
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        ((ShadowEuiccManager) Shadow.extract(context.getSystemService(EuiccManager.class))).setIsEnabled(true);

        PendingIntent failed = download(scripts, "LPA-0007");
        answer(context, failed, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_ERROR);
        KeyValueStore status = awaitStatus(agent.get(DsNotificationStore.class), "LPA-0007");
        assertEquals("add", status.getString("action"));
        assertEquals("failure", status.getString("result"));
        assertEquals("Download eSIM failed with result code: 2", status.getString("reason"));

        PendingIntent added = download(scripts, "LPA-0008");
        ShadowSubscriptionManager subscriptions = shadowOf(context.getSystemService(SubscriptionManager.class));
        subscriptions.setAllSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(8).setIccId("8901000000000000008").setDisplayName("Carrier").setIsEmbedded(true)
                .setSimSlotIndex(0).buildSubscriptionInfo());
        answer(context, added, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK);
        status = awaitStatus(agent.get(DsNotificationStore.class), "LPA-0008");
        assertEquals("add", status.getString("action"));
        assertEquals("success", status.getString("result"));
    }

    @Test
    public void thePlatformsRemovalIsReported() throws Exception {
        Context context = agent.application();
        ScriptService scripts = agent.get(ScriptService.class);
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        ((ShadowEuiccManager) Shadow.extract(context.getSystemService(EuiccManager.class))).setIsEnabled(true);
        // installed earlier: the subscription is on the eUICC, stored under its activation code
        ShadowSubscriptionManager subscriptions = shadowOf(context.getSystemService(SubscriptionManager.class));
        subscriptions.setAllSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(9).setIccId("8901000000000000009").setDisplayName("Carrier").setIsEmbedded(true)
                .setSimSlotIndex(0).buildSubscriptionInfo());
        EsimStorage storage = agent.get(EsimStorage.class);
        storage.storeSubscriptionId("LPA-0009", 9);

        PlatformEuicc.delete = null;
        assertEquals(ScriptResult.OK, scripts.execute("esim_policy remove -code LPA-0009"));
        for (int i = 0; i < 400 && PlatformEuicc.delete == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("no deletion", PlatformEuicc.delete);
        subscriptions.setAllSubscriptionInfos();
        answer(context, PlatformEuicc.delete, EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK);
        KeyValueStore status = awaitStatus(agent.get(DsNotificationStore.class), "LPA-0009");
        assertEquals("remove", status.getString("action"));
        assertEquals("success", status.getString("result"));
    }

    /** Runs the add and waits for the download that the platform is asked for. */
    private static PendingIntent download(ScriptService scripts, String code) throws Exception {
        PlatformEuicc.download = null;
        assertEquals(ScriptResult.OK, scripts.execute("esim_policy add -code " + code + " -switchAfterDownload 0"));
        for (int i = 0; i < 400 && (PlatformEuicc.download == null
                || !code.equals(shadowOf(PlatformEuicc.download).getSavedIntent().getStringExtra("activation_code_extra"))); i++) {
            Thread.sleep(50);
        }
        assertNotNull("no download of " + code, PlatformEuicc.download);
        return PlatformEuicc.download;
    }

    /** The platform's answer: the download's broadcast, with the result code as its initial result. */
    private static void answer(Context context, PendingIntent download, int resultCode) {
        context.sendOrderedBroadcast(shadowOf(download).getSavedIntent(), null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static KeyValueStore awaitStatus(DsNotificationStore store, String code) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (DsNotification notification : store.getAll()) {
                if (notification.component2() == NotifyType.ESIM_STATUS_NOTIFY
                        && code.equals(notification.getConfig().getString("code"))) {
                    return notification.getConfig();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no eSIM status notification for " + code);
    }
}
