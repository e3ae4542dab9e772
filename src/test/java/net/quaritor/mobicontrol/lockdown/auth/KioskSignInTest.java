package net.quaritor.mobicontrol.lockdown.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.views.PinEntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lockdown.auth.FailedAuthSheet;
import lockdown.auth.IdentityProviderFragment;
import lockdown.auth.LockdownSessionManager;
import lockdown.auth.NfcBottomSheetFragment;
import lockdown.auth.SuccessAuthSheet;

/**
 * Kiosk sign-in through the identity provider on the plain device: the kiosk's "login://" menu item
 * opens the IdP page, the page's redirect hands its code to the agent, which trades it at the IdP's
 * token endpoint (a local server here) and signs the user of a configured group in, who then sees
 * the success sheet. With an Azure
 * directory configured as well, the login first opens the directory choice.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSignInTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void idpSignInFromTheKioskMenu() throws Exception {
        AtomicReference<String> tokenRequest = new AtomicReference<>();
        HttpServer idp = startIdp("g1", tokenRequest);
        try {
            String base = "http://127.0.0.1:" + idp.getAddress().getPort() + "/";
            signIn(base);

            LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
            awaitLoggedIn(store, true);
            assertTrue(tokenRequest.get(), tokenRequest.get().contains("grant_type=authorization_code"));
            assertTrue(tokenRequest.get(), tokenRequest.get().contains("code=c0de"));
            assertEquals("u1", store.getLoggedInUserRId());

            // The signed-in user sees the success sheet.
            assertTrue(showSheet("BOTTOM_SHEET_AUTH_SUCCESS") instanceof SuccessAuthSheet);
        } finally {
            idp.stop(0);
        }
    }

    @Test
    public void aUserOfNoConfiguredGroupIsNotSignedIn() throws Exception {
        HttpServer idp = startIdp("g2", new AtomicReference<>());
        try {
            signIn("http://127.0.0.1:" + idp.getAddress().getPort() + "/");
            assertTrue(showSheet("BOTTOM_SHEET_AUTH_FAILED") instanceof FailedAuthSheet);
            LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
            assertFalse(store.isKioskUserLoggedIn());
            assertEquals("", store.getLoggedInUserRId());
        } finally {
            idp.stop(0);
        }
    }

    @Test
    public void theKioskLogoutItemSignsTheUserOut() throws Exception {
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> sent.add(((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText()));
        LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
        HttpServer idp = startIdp("g1", new AtomicReference<>());
        try {
            signIn("http://127.0.0.1:" + idp.getAddress().getPort() + "/");
            awaitLoggedIn(store, true);
        } finally {
            idp.stop(0);
        }

        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView kioskPage = findWebView(kiosk.getWindow().getDecorView());
        assertTrue(shadowOf(kioskPage).getWebViewClient().shouldOverrideUrlLoading(kioskPage, "logout://"));
        awaitLoggedIn(store, false);
        for (int i = 0; i < 400 && !sent.contains("Successfully logged out Ada"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(sent.toString(), sent.contains("Successfully logged out Ada"));
        assertEquals("", store.getLoggedInUserRId());
    }

    /** The IdP's token endpoint (a local server) answers with a token for the user Ada of the group given. */
    private static HttpServer startIdp(String groupRId, AtomicReference<String> tokenRequest) throws Exception {
        HttpServer idp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String token = accessToken(groupRId);
        idp.createContext("/connect/token", exchange -> {
            tokenRequest.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("{\"access_token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        idp.start();
        return idp;
    }

    /** The IdP's access token for the user Ada of the group given (its payload holds the user's claims). */
    private static String accessToken(String groupRId) {
        String claims = "{\"UserRId\":\"u1\",\"FirstName\":\"Ada\",\"UserName\":\"ada\","
                + "\"GroupInfo\":\"[{\\\"Name\\\":\\\"Staff\\\",\\\"ReferenceId\\\":\\\"" + groupRId + "\\\"}]\"}";
        return "h." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE) + ".s";
    }

    /** The kiosk's "login://" item, then the IdP page's redirect with its code. */
    private void signIn(String base) throws Exception {
        tapKioskLogin(base, "");

        Intent opened = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull("no sign-in page opened", opened);
        assertEquals(IdpLoginActivity.class.getName(), opened.getComponent().getClassName());
        String page = opened.getStringExtra("Idp_uri");
        assertTrue(page, page.startsWith(base + "connect/authorize?client_Id=kiosk&redirect_uri=kioskauth://done"));

        IdpLoginActivity login = Robolectric.buildActivity(IdpLoginActivity.class, opened).setup().get();
        WebView loginPage = findWebView(login.getWindow().getDecorView());
        assertEquals(page, shadowOf(loginPage).getLastLoadedUrl());
        assertTrue(shadowOf(loginPage).getWebViewClient().shouldOverrideUrlLoading(loginPage,
                request(Uri.parse("kioskauth://done?code=c0de&state=23"))));
        assertTrue(login.isFinishing());
    }

    private static void awaitLoggedIn(LockdownSettingsStore store, boolean loggedIn) throws InterruptedException {
        for (int i = 0; i < 400 && store.isKioskUserLoggedIn() != loggedIn; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("signed in", loggedIn, store.isKioskUserLoggedIn());
    }

    /** The bottom sheet screen opened for the sheet of the tag given, and its sheet. */
    private Fragment showSheet(String tag) throws InterruptedException {
        int type = AuthEventType.valueOf(tag.substring("BOTTOM_SHEET_".length())).getTypeId();
        Intent sheet = null;
        for (int i = 0; i < 200 && sheet == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (Intent next = shadowOf(agent.application()).getNextStartedActivity(); next != null && sheet == null;
                    next = shadowOf(agent.application()).getNextStartedActivity()) {
                if (BottomSheetHostActivity.class.getName().equals(next.getComponent().getClassName())
                        && next.getIntExtra("BOTTOM_SHEET_TYPE", 0) == type) {
                    sheet = next;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull("no bottom sheet", sheet);
        BottomSheetHostActivity host = Robolectric.buildActivity(BottomSheetHostActivity.class, sheet).setup().get();
        ShadowLooper.idleMainLooper();
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The kiosk auth configuration with the IdP directory (and an Azure tenant if given), then the kiosk's "login://" item. */
    private void tapKioskLogin(String idpBase, String tenant) throws Exception {
        File dir = new File(agent.get(PathProvider.class).getKioskAuthDirectory());
        dir.mkdirs();
        Files.writeString(new File(dir, "auth.json").toPath(), "{\"Directories\":{\"SotiIdp\":{"
                + "\"ReferenceId\":\"d1\",\"ClientId\":\"kiosk\",\"ClientSecret\":\"s\",\"BaseURI\":\"" + idpBase + "\","
                + "\"RedirectURI\":\"kioskauth://done\",\"AuthenticateOptions\":[\"1\"],"
                + "\"UserGroups\":[{\"RId\":\"g1\",\"HomeScreenName\":\"Main\"}]}"
                + (tenant.isEmpty() ? "" : ",\"MSEntraId\":{\"TenantId\":\"" + tenant + "\"}") + "},"
                + "\"HomeScreens\":[{\"Name\":\"Main\",\"HomeScreenId\":\"h1\"}]}");
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk AuthEnabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk AuthConfigFileName auth.json"));

        // The device is on a network with internet access (the sign-in asks before it opens the IdP page).
        ConnectivityManager connectivity = agent.application().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView kioskPage = findWebView(kiosk.getWindow().getDecorView());
        assertNotNull(kioskPage);
        assertTrue(shadowOf(kioskPage).getWebViewClient().shouldOverrideUrlLoading(kioskPage, "login://"));
    }

    @Test
    public void withTwoDirectoriesTheUserChoosesTheIdentityProvider() throws Exception {
        tapKioskLogin("http://127.0.0.1:9/", "t1");
        Intent listing = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull("no directory choice opened", listing);
        assertEquals(LockdownAuthProviderListingActivity.class.getName(), listing.getComponent().getClassName());

        LockdownAuthProviderListingActivity choice =
                Robolectric.buildActivity(LockdownAuthProviderListingActivity.class, listing).setup().get();
        ShadowLooper.idleMainLooper();
        View identity = choice.findViewById(net.quaritor.mobicontrol.core.ui.R.id.btn_soti_identity);
        assertTrue(identity.performClick());
        assertTrue(choice.isFinishing());
        Intent page = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull("no sign-in page opened", page);
        assertEquals(IdpLoginActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("Idp_uri").startsWith("http://127.0.0.1:9/connect/authorize?client_Id=kiosk"));
    }

    @Test
    public void onTheSnapHomeScreenTheDirectoryChoiceIsASheet() throws Exception {
        // The kiosk's home is the Snap home screen: with two directories, the login offers the choice in a bottom sheet.
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring Kiosk HomeScreenConfigType 1"));
        tapKioskLogin("http://127.0.0.1:9/", "t1");
        Fragment choice = showSheet("BOTTOM_SHEET_IDP_PROVIDERS_LIST");
        assertTrue(String.valueOf(choice), choice instanceof IdentityProviderFragment);
        assertTrue(choice.getView().findViewById(net.quaritor.mobicontrol.core.ui.R.id.btnSotiIdentity).performClick());
        assertTrue(choice.requireActivity().isFinishing());
        Intent page = nextScreen(IdpLoginActivity.class);
        assertTrue(page.getStringExtra("Idp_uri").startsWith("http://127.0.0.1:9/connect/authorize?client_Id=kiosk"));
    }

    @Test
    public void withNfcOnTheDeviceTheLoginOpensTheNfcScreen() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(agent.application())).setEnabled(true);
        tapKioskLogin("http://127.0.0.1:9/", "");
        Intent opened = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull("no NFC screen opened", opened);
        assertEquals(LockdownNfcAuthActivity.class.getName(), opened.getComponent().getClassName());

        // The screen waits for a tag, and offers the user name and password instead.
        LockdownNfcAuthActivity nfc = Robolectric.buildActivity(LockdownNfcAuthActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(agent.application())).isInReaderMode());
        // Its NFC icon's phone outline is an animated vector, started: drawn (in software, as here), it runs.
        Drawable outline = ((ImageView) nfc.findViewById(net.quaritor.mobicontrol.core.ui.R.id.ivNfcPhoneOutline)).getDrawable();
        assertTrue(String.valueOf(outline), outline != null && outline.getCurrent() instanceof AnimatedVectorDrawable);
        outline.draw(new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
        assertTrue(((Animatable) outline).isRunning());
        assertTrue(nfc.findViewById(net.quaritor.mobicontrol.core.ui.R.id.btnUserCredentials).performClick());
        assertTrue(nfc.isFinishing());
        Intent page = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull("no sign-in page opened", page);
        assertEquals(IdpLoginActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void aWrongNfcPinWithNoAttemptsLeftLocksTheSignInUntilForgotPin() throws Exception {
        // The IdP's NFC check (a local server) asks the tag's holder for a PIN of 4 (ErrorCode 6), and then finds it wrong
        // with 0 attempts left (5).
        List<String> checks = Collections.synchronizedList(new ArrayList<>());
        HttpServer idp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        idp.createContext("/connect/token", exchange -> answer(exchange, 200, "{\"access_token\":\"t1\"}"));
        idp.createContext("/api/auth/nfc/validate", exchange -> {
            String check = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            checks.add(check);
            answer(exchange, 400, check.contains("UserPin")
                    ? "{\"ResponseException\":{\"ReferenceErrorCode\":5,\"RemainingAttempt\":0}}"
                    : "{\"ResponseException\":{\"ReferenceErrorCode\":6,\"PinLength\":4}}");
        });
        idp.start();
        try {
            LockdownNfcAuthActivity nfc = openNfcScreen(idp);

            // The user holds the tag to the device.
            shadowOf(NfcAdapter.getDefaultAdapter(agent.application())).dispatchTagDiscovered(textTag("tag-7"));
            assertTrue(nfc.isFinishing());
            Intent pinScreen = nextScreen(LockdownDeviceSessionPinActivity.class);
            assertEquals(3, pinScreen.getIntExtra("LockdownPinScreenType", -1)); // PIN_ENTER_NFC_VALIDATE
            assertEquals(4, pinScreen.getIntExtra("LockdownNfcAuthPinLength", -1));

            LockdownDeviceSessionPinActivity pin =
                    Robolectric.buildActivity(LockdownDeviceSessionPinActivity.class, pinScreen).setup().get();
            ShadowLooper.idleMainLooper();
            // Before anyone signed in, the PIN screen offers Forgot PIN and no emergency call.
            assertEquals(View.VISIBLE, pin.findViewById(net.quaritor.mobicontrol.core.ui.R.id.btnForgotPin).getVisibility());
            assertEquals(View.GONE, pin.findViewById(net.quaritor.mobicontrol.core.ui.R.id.btnEmergencyCall).getVisibility());
            ((PinEntryView) pin.findViewById(net.quaritor.mobicontrol.core.ui.R.id.pinView)).setText("1234");
            assertTrue(pin.findViewById(net.quaritor.mobicontrol.core.ui.R.id.btnSubmit).performClick());
            Intent exhausted = nextScreen(LockdownNfcPinAttemptExhaustActivity.class);
            assertEquals(List.of("{\"Identifier\":\"tag-7\"}", "{\"Identifier\":\"tag-7\", \"UserPin\":\"1234\"}"), checks);
            assertTrue((exhausted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

            // The exhausted screen offers only Forgot PIN, which opens the IdP's page to reset the PIN.
            LockdownNfcPinAttemptExhaustActivity screen =
                    Robolectric.buildActivity(LockdownNfcPinAttemptExhaustActivity.class, exhausted).setup().get();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.findViewById(net.quaritor.mobicontrol.core.ui.R.id.btnForgotPIN).performClick());
            assertTrue(screen.isFinishing());
            Intent page = nextScreen(IdpLoginActivity.class);
            assertTrue(page.getStringExtra("Idp_uri"), page.getStringExtra("Idp_uri").contains("FORGET.PIN"));
            assertFalse(agent.get(LockdownSettingsStore.class).isKioskUserLoggedIn());
        } finally {
            idp.stop(0);
        }
    }

    @Test
    public void aKnownNfcTagSignsItsUserInAndAnUnassociatedOneIsAssociatedThroughTheCredentialsPage() throws Exception {
        // The IdP's NFC check (a local server) answers for tag-9 with its user, who has a kiosk PIN, and finds tag-8
        // associated with no user (ErrorCode 1); its token endpoint answers with a token for the user Ada of group g1.
        List<String> mapped = Collections.synchronizedList(new ArrayList<>());
        HttpServer idp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        idp.createContext("/connect/token", exchange -> answer(exchange, 200, "{\"access_token\":\"" + accessToken("g1") + "\"}"));
        idp.createContext("/api/auth/nfc/validate", exchange -> {
            String check = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // tag-2, tag-3 and tag-4 get the other answers (association not allowed, policy and PIN not configured);
            // tag-5's user has no PIN hash.
            boolean known = check.contains("tag-9") || check.contains("tag-5");
            answer(exchange, known ? 200 : 400, known
                    ? "{\"Result\":{\"UserRId\":\"u1\",\"FirstName\":\"Ada\",\"UserName\":\"ada\","
                            + (check.contains("tag-9") ? "\"PinHash\":\"p1\"," : "") + "\"HashAlgo\":\"SHA-512\",\"PinLength\":4,"
                            + "\"GroupInfo\":\"[{\\\"Name\\\":\\\"Staff\\\",\\\"ReferenceId\\\":\\\"g1\\\"}]\"}}"
                    : "{\"ResponseException\":{\"ReferenceErrorCode\":"
                            + (check.contains("tag-8") ? "1" : check.substring(check.indexOf("tag-") + 4, check.indexOf("tag-") + 5)) + "}}");
        });
        idp.createContext("/api/auth/nfc/map", exchange -> {
            mapped.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "{}");
        });
        idp.start();
        try {
            // The session is unlocked by NFC, so a tag that signs its user in is kept, and the device's passcode goes.
            agent.enableAdmin();
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring Kiosk UnlockOption 2"));
            openNfcScreen(idp);
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(agent.application());
            shadowOf(adapter).dispatchTagDiscovered(textTag("tag-9"));
            LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
            awaitLoggedIn(store, true);
            assertEquals("u1", store.getLoggedInUserRId());
            assertTrue(store.isDeviceLockPinConfigured());
            LockdownSessionManager session = agent.get(LockdownSessionManager.class);
            assertTrue(session.matchesNfcTag("tag-9"));
            DevicePolicyManager dpm = agent.application().getSystemService(DevicePolicyManager.class);
            assertEquals("", shadowOf(dpm).getLastSetPassword());

            // Signed out through the kiosk's item, the user holds tag-8: the kiosk tells that the tag is not associated;
            // going on opens the credentials page (asking for a PIN too).
            logOutThroughKiosk(store);
            openNfcScreen(idp);
            shadowOf(adapter).dispatchTagDiscovered(textTag("tag-8"));
            Intent opened = proceedFromNfcError(net.quaritor.mobicontrol.core.ui.R.string.nfc_tag_not_associated);
            assertTrue(opened.getStringExtra("Idp_uri"), opened.getStringExtra("Idp_uri").contains("%20USER.PIN&"));

            // Signed in on the page, the user gets the tag associated at the IdP and kept for the session.
            IdpLoginActivity login = Robolectric.buildActivity(IdpLoginActivity.class, opened).setup().get();
            WebView loginPage = findWebView(login.getWindow().getDecorView());
            assertTrue(shadowOf(loginPage).getWebViewClient().shouldOverrideUrlLoading(loginPage,
                    request(Uri.parse("kioskauth://done?code=c0de&state=23"))));
            awaitLoggedIn(store, true);
            assertEquals(List.of("{\"Identifier\":\"tag-8\"}"), mapped);
            assertTrue(session.matchesNfcTag("tag-8"));

            // The check's other answers each say why in the dialog, whose going on opens the credentials page too.
            logOutThroughKiosk(store);
            int[] messages = {net.quaritor.mobicontrol.core.ui.R.string.nfc_tag_not_associated,
                    net.quaritor.mobicontrol.core.ui.R.string.nfc_tag_policy_not_configured,
                    net.quaritor.mobicontrol.core.ui.R.string.nfc_tag_pin_not_configured};
            for (int code = 2; code <= 4; code++) {
                openNfcScreen(idp);
                shadowOf(adapter).dispatchTagDiscovered(textTag("tag-" + code));
                proceedFromNfcError(messages[code - 2]);
                assertFalse(store.isKioskUserLoggedIn());
            }

            // With the session unlocked by PIN, a known tag whose user has no PIN hash opens the credentials page instead.
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring Kiosk UnlockOption 1"));
            openNfcScreen(idp);
            shadowOf(adapter).dispatchTagDiscovered(textTag("tag-5"));
            nextScreen(IdpLoginActivity.class);
            assertFalse(store.isKioskUserLoggedIn());
            assertEquals(List.of("{\"Identifier\":\"tag-8\"}"), mapped);
        } finally {
            idp.stop(0);
        }
    }

    @Test
    public void onTheSnapHomeScreenTheNfcSheetSignsAKnownTagInAndRefusesAnUnassociatedOne() throws Exception {
        // The IdP's NFC check (a local server) answers for tag-9 with its user and finds tag-8 associated with no user.
        HttpServer idp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        idp.createContext("/connect/token", exchange -> answer(exchange, 200, "{\"access_token\":\"t1\"}"));
        idp.createContext("/api/auth/nfc/validate", exchange -> {
            boolean known = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("tag-9");
            answer(exchange, known ? 200 : 400, known
                    ? "{\"Result\":{\"UserRId\":\"u1\",\"FirstName\":\"Ada\",\"UserName\":\"ada\",\"PinHash\":\"p1\","
                            + "\"HashAlgo\":\"SHA-512\",\"PinLength\":4,"
                            + "\"GroupInfo\":\"[{\\\"Name\\\":\\\"Staff\\\",\\\"ReferenceId\\\":\\\"g1\\\"}]\"}}"
                    : "{\"ResponseException\":{\"ReferenceErrorCode\":1}}");
        });
        idp.start();
        try {
            // The kiosk's home is the Snap home screen: the sign-in offers NFC in a bottom sheet, which reads tags.
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring Kiosk HomeScreenConfigType 1"));
            Fragment scan = openNfcSheet(idp);
            assertTrue(scan instanceof NfcBottomSheetFragment);
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(agent.application());
            assertTrue(shadowOf(adapter).isInReaderMode());
            // Its NFC icon is an animated vector, started: drawn (in software, as here), it runs.
            Drawable icon = ((ImageView) scan.getView().findViewById(net.quaritor.mobicontrol.core.ui.R.id.ivNfcIcon)).getDrawable();
            assertTrue(String.valueOf(icon), icon instanceof AnimatedVectorDrawable);
            icon.draw(new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
            assertTrue(((Animatable) icon).isRunning());

            // A known tag signs its user in, who sees the success sheet.
            shadowOf(adapter).dispatchTagDiscovered(textTag("tag-9"));
            LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
            awaitLoggedIn(store, true);
            assertEquals("u1", store.getLoggedInUserRId());
            assertTrue(showSheet("BOTTOM_SHEET_AUTH_SUCCESS") instanceof SuccessAuthSheet);

            // Signed out, the user holds a tag the IdP doesn't know: the sheet screen says so, and going on opens the
            // credentials page; no one is signed in.
            logOutThroughKiosk(store);
            openNfcSheet(idp);
            shadowOf(adapter).dispatchTagDiscovered(textTag("tag-8"));
            showSheet("BOTTOM_SHEET_NFC_ASSOCIATION");
            proceedFromNfcError(net.quaritor.mobicontrol.core.ui.R.string.nfc_tag_not_associated);
            assertFalse(store.isKioskUserLoggedIn());
        } finally {
            idp.stop(0);
        }
    }

    /** With NFC on the device, the kiosk's "login://" item with the IdP given opens the NFC sheet (on the Snap home screen). */
    private Fragment openNfcSheet(HttpServer idp) throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(agent.application())).setEnabled(true);
        tapKioskLogin("http://127.0.0.1:" + idp.getAddress().getPort() + "/", "");
        return showSheet("BOTTOM_SHEET_NFC_SCAN");
    }

    /** Signed out through the kiosk's "logout://" item. */
    private static void logOutThroughKiosk(LockdownSettingsStore store) throws InterruptedException {
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView kioskPage = findWebView(kiosk.getWindow().getDecorView());
        assertTrue(shadowOf(kioskPage).getWebViewClient().shouldOverrideUrlLoading(kioskPage, "logout://"));
        awaitLoggedIn(store, false);
    }

    /** The NFC check's error dialog, with the message given; going on opens the credentials page. */
    private Intent proceedFromNfcError(int message) throws InterruptedException {
        Dialog error = null;
        for (int i = 0; i < 400 && error == null; i++) {
            ShadowLooper.idleMainLooper();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(net.quaritor.mobicontrol.core.ui.R.id.proceedButton) != null) {
                error = latest;
            }
            Thread.sleep(50);
        }
        assertNotNull("no NFC error dialog", error);
        assertEquals(agent.application().getString(message),
                ((TextView) error.findViewById(net.quaritor.mobicontrol.core.ui.R.id.tvNfcMessage)).getText().toString());
        assertTrue(error.findViewById(net.quaritor.mobicontrol.core.ui.R.id.proceedButton).performClick());
        return nextScreen(IdpLoginActivity.class);
    }

    /** With NFC on the device, the kiosk's "login://" item with the IdP given opens the NFC screen. */
    private LockdownNfcAuthActivity openNfcScreen(HttpServer idp) throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(agent.application())).setEnabled(true);
        tapKioskLogin("http://127.0.0.1:" + idp.getAddress().getPort() + "/", "");
        Intent opened = nextScreen(LockdownNfcAuthActivity.class);
        LockdownNfcAuthActivity nfc = Robolectric.buildActivity(LockdownNfcAuthActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        return nfc;
    }

    /** The next screen of the class given that the agent starts (the IdP's answers come on the network's thread). */
    private Intent nextScreen(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next = shadowOf(agent.application()).getNextStartedActivity(); next != null;
                    next = shadowOf(agent.application()).getNextStartedActivity()) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + screen.getSimpleName() + " opened");
    }

    /** An NFC tag holding one NDEF text record, as the device's NFC service reads it. */
    static Tag textTag(String text) {
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefRead": return message;
                        case "isNdef": case "isPresent": case "isTagUpToDate": return true;
                        default: return null;
                    }
                });
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        Tag tag = new Tag(new byte[] {7}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0L, service);
        // Robolectric's connect() does nothing: the tag is connected as the NFC service leaves it.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
