/*
 * Copies the device's enrollment-specific id from DevicePolicyManager into the connection settings
 * and passes a non-blank organization id on to the policy manager. It also keeps a stored boolean
 * flag in settings storage. markUnavailable sets that flag to true. isUnavailable combines the
 * flag with a fresh read of the device id, so its answer changes as soon as the policy manager
 * reports a non-blank id. Every value read from the policy manager goes through a Kotlin null
 * check that throws NullPointerException on null. The Companion object holds no members.
 */
package app.enrollment.specificid;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import app.accounts.ConnectionSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.text.StringsKt;

public final class EnrollmentSpecificIdManager implements EnrollmentSpecificIdHandler {
   private final DevicePolicyManager devicePolicyManager;
   private final ConnectionSettings connectionSettings;
   private final SettingsStorage storage;
   /**
    * Section and key of the stored flag; the static initializer combines them once into
    * ENROLLMENT_ID_KEY.
    */
   private static final String SECTION = "TallaZo";
   private static final String NOT_AVAILABLE_KEY = "EnrollmentSpecificIdNotAvailable";
   private static final SettingsKey ENROLLMENT_ID_KEY;
   private static final Logger LOG;
   public static final EnrollmentSpecificIdManager.Companion Companion = new EnrollmentSpecificIdManager.Companion(null);

   private final void markUnavailableInStorage() {
      LOG.debug("Organization Id is not available. Skipping Enrollment-Specific Id process.");
      // Writes true, and no code in this class writes false, so isUnavailable returns false from
      // then on.
      this.storage.setValue(ENROLLMENT_ID_KEY, StorageValue.of(true));
   }

   @Override
   public void applyFromDevice() {
      String enrollmentSpecificId = this.devicePolicyManager.getEnrollmentSpecificId();
      Intrinsics.checkNotNullExpressionValue(enrollmentSpecificId, "getEnrollmentSpecificId(...)");
      // The id is copied only when it fails the same StringsKt.isBlank test that isUnavailable checks. The
      // manager is read a second time for the value it stores.
      if (!StringsKt.isBlank(enrollmentSpecificId)) {
         LOG.debug("EnrollmentSpecificId setting deviceId");
         this.connectionSettings.setDeviceId(this.devicePolicyManager.getEnrollmentSpecificId());
      }
   }

   @Override
   public void setOrganizationId(String organizationId) {
      // Null is rejected first, so StringsKt.isBlank never receives null.
      if (organizationId != null && !StringsKt.isBlank(organizationId)) {
         this.devicePolicyManager.setOrganizationId(organizationId);
      } else {
         // Null and whitespace-only ids both end here, and the policy manager is not called.
         LOG.debug("Unable to set Enrollment-Specific Id; Organization Id cannot be empty.");
      }
   }

   @Override
   public void markUnavailable() {
      this.markUnavailableInStorage();
   }

   @Override
   public boolean isUnavailable() {
      // An absent stored value counts as false, so until markUnavailable is called the result
      // depends only on the device id.
      Object storedValue = this.storage.getValue(ENROLLMENT_ID_KEY).getBoolean().or(Boolean.FALSE);
      Intrinsics.checkNotNullExpressionValue(storedValue, "or(...)");
      boolean markedUnavailable = (Boolean) storedValue;
      // Example: a whitespace-only id with no stored flag gives true. The same id after
      // markUnavailable gives false, and any non-blank id gives false.
      String enrollmentSpecificId = this.devicePolicyManager.getEnrollmentSpecificId();
      Intrinsics.checkNotNullExpressionValue(enrollmentSpecificId, "getEnrollmentSpecificId(...)");
      // True only while the device id passes the StringsKt.isBlank test and markUnavailable has not yet
      // been called.
      return StringsKt.isBlank(enrollmentSpecificId) && !markedUnavailable;
   }

   public final ConnectionSettings getConnectionSettings() {
      return this.connectionSettings;
   }

   public final DevicePolicyManager getDevicePolicyManager() {
      return this.devicePolicyManager;
   }

   public final SettingsStorage getStorage() {
      return this.storage;
   }

   @Inject
   public EnrollmentSpecificIdManager(DevicePolicyManager devicePolicyManager, ConnectionSettings connectionSettings, SettingsStorage storage) {
      Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
      Intrinsics.checkNotNullParameter(connectionSettings, "connectionSettings");
      Intrinsics.checkNotNullParameter(storage, "storage");
      this.devicePolicyManager = devicePolicyManager;
      this.connectionSettings = connectionSettings;
      this.storage = storage;
   }

   static {
      // Built once at class load; a null from forSectionAndKey or getLogger fails class
      // initialization through the Kotlin null checks.
      SettingsKey key = SettingsKey.forSectionAndKey(SECTION, NOT_AVAILABLE_KEY);
      Intrinsics.checkNotNullExpressionValue(key, "forSectionAndKey(...)");
      ENROLLMENT_ID_KEY = key;
      Logger logger = LoggerFactory.getLogger(EnrollmentSpecificIdManager.class);
      Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
      LOG = logger;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
