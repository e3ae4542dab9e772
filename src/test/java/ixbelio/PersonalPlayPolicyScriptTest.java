package ixbelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.crossprofile.CrossProfileCommandTest;
import app.policy.DeviceModel2;
import app.script.ScriptResult;
import app.script.ScriptService;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.play.enterprise.proto.Dpc$ConsistencyToken;
import com.google.play.enterprise.proto.Dpc$Policy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server's personal Play policy ("ixbelio SETTINGS") on an organisation-owned Android 11 work profile (the
 * registry's choice there): the settings' mode and numbered packages become the Play Store's device-local policy for
 * the personal side (an application restriction of com.android.vending, a DPC token): mode 2 an allow list, mode 3 a
 * block list, no mode a cleared policy; each call replaces the packages of the one before.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPlayPolicyScriptTest {
    @Test
    public void theServersPackagesBecomeThePlayStoresPersonalPolicy() {
        Injector injector = CrossProfileCommandTest.workProfileInjector(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(dpm).setOrganizationOwnedDeviceWithManagedProfile(true);
        ScriptService scripts = injector.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("ixbelio \"Mode=2;app0=com.example.one;app1=com.example.two\""));
        assertPolicy(dpm, admin, Dpc$Policy.ProductAvailabilityPolicy.ALLOWLIST, "com.example.one", "com.example.two");

        assertEquals(ScriptResult.OK, scripts.execute("ixbelio \"Mode=3;app0=com.example.three\""));
        assertPolicy(dpm, admin, Dpc$Policy.ProductAvailabilityPolicy.BLOCKLIST, "com.example.three");

        assertEquals(ScriptResult.OK, scripts.execute("ixbelio \"app0=com.example.one\""));
        assertPolicy(dpm, admin, Dpc$Policy.ProductAvailabilityPolicy.PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED);

        assertEquals(ScriptResult.FAILED, scripts.execute("ixbelio"));
    }

    /** The Play Store's device-local policy as Play reads it from the agent's restriction. */
    private static void assertPolicy(DevicePolicyManager dpm, ComponentName admin,
                                     Dpc$Policy.ProductAvailabilityPolicy mode, String... packages) {
        String token = dpm.getApplicationRestrictions(admin, "com.android.vending").getString("device_local_policy_personal");
        Dpc$Policy policy;
        try {
            policy = Dpc$ConsistencyToken.parseFrom(Base64.getDecoder().decode(token)).getDeviceLocalPolicy();
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new AssertionError(token, e);
        }
        assertEquals(mode, policy.getProductAvailabilityPolicy());
        List<String> named = new ArrayList<>();
        for (Dpc$Policy.ProductPolicy product : policy.getProductPolicyList()) {
            named.add(product.getProductionId().getPackageName());
        }
        assertEquals(Arrays.asList(packages), named);
    }
}
