package afw.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.velvarix.VelvaRixTokenStorage;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server's account commands on an Android Enterprise device owner (BTE's toggle off):
 * resetenterpriseaccount fetches a new Managed Google Play account token from the URL given and
 * schedules the account's reset; request_account_creation takes over a reset so scheduled, and
 * leaves a device that already has a Managed Google Play account alone; __wipeaccount removes the
 * accounts of the types given, or those whose names match a pattern.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class EnterpriseAccountScriptTest {
    private static final String RESET_WORK = "VelvaRixAccountWork";

    @Rule
    public final AgentStart agent = new AgentStart();

    private HttpServer tokenServer;
    private String tokenUrl;

    @Before
    public void serveToken() throws Exception {
        tokenServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tokenServer.createContext("/token", exchange -> {
            byte[] body = "bWdwYS10b2tlbg==".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        tokenServer.start();
        tokenUrl = "http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/token";
    }

    @After
    public void stopTokenServer() {
        tokenServer.stop(0);
    }

    @Test
    public void resetEnterpriseAccountFetchesTheTokenAndSchedulesTheReset() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        VelvaRixTokenStorage tokens = agent.get(VelvaRixTokenStorage.class);

        assertEquals("no token behind the URL", ScriptResult.FAILED,
                scripts.execute("resetenterpriseaccount \"http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/none\" 1"));
        assertTrue(resetWork().isEmpty());

        assertEquals(ScriptResult.OK, scripts.execute("resetenterpriseaccount \"" + tokenUrl + "\" 1"));
        assertEquals("bWdwYS10b2tlbg==", tokens.getToken());
        assertTrue(tokens.isResetInProgress());
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        assertEquals(tokenUrl, settings.getAccountRequestTokenUrl().orNull());
        assertEquals(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT, settings.getAccountType());
        List<WorkInfo> work = resetWork();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void requestAccountCreationTakesOverTheResetUnlessTheAccountExists() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        VelvaRixTokenStorage tokens = agent.get(VelvaRixTokenStorage.class);
        assertEquals(ScriptResult.OK, scripts.execute("resetenterpriseaccount \"" + tokenUrl + "\" 1"));

        assertEquals(ScriptResult.OK, scripts.execute("request_account_creation"));
        assertFalse(tokens.isResetInProgress());
        assertEquals("the scheduled reset is cancelled", WorkInfo.State.CANCELLED, resetWork().get(0).getState());

        shadowOf(AccountManager.get(agent.application())).addAccount(new Account("user@example.com", "com.google.work"));
        assertEquals(ScriptResult.ABORTED, scripts.execute("request_account_creation"));
    }

    @Test
    public void wipeAccountRemovesAccountsByTypeOrNamePattern() {
        AccountManager accounts = AccountManager.get(agent.application());
        shadowOf(accounts).addAccount(new Account("a@example.com", "com.example.mail"));
        shadowOf(accounts).addAccount(new Account("b@example.com", "com.example.mail"));
        shadowOf(accounts).addAccount(new Account("c@example.com", "com.example.chat"));
        shadowOf(accounts).addAccount(new Account("d@example.org", "com.example.notes"));
        shadowOf(accounts).addAccount(new Account("e@example.net", "com.example.notes"));
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("__wipeaccount -t com.example.mail"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("c@example.com", "d@example.org", "e@example.net"), names(accounts));

        assertEquals(ScriptResult.OK, scripts.execute("__wipeaccount -RX .*@example\\.(com|org)"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("e@example.net"), names(accounts));
    }

    private List<WorkInfo> resetWork() throws Exception {
        return WorkManager.getInstance(agent.application()).getWorkInfosForUniqueWork(RESET_WORK).get();
    }

    private static List<String> names(AccountManager accounts) {
        return Arrays.stream(accounts.getAccounts()).map(account -> account.name).sorted().toList();
    }
}
