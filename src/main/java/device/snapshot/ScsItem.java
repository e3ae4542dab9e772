/*
 * Adds two entries together: AET, the current time in epoch seconds, and SCS, a checksum over the
 * device id, device name, password and that same time. computeChecksum builds the input string and
 * folds it character by character; add masks the signed int result into an unsigned long. getKeys
 * reports both keys, and the item takes part in partial snapshots.
 */
package device.snapshot;

import app.accounts.ConnectionSettings;
import app.agent2.PhoneIdentifiers;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import collections.CollectionUtils;
import app.unsigned.UnsignedInt;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;
import com.google.inject.Inject;
import java.util.Set;

@SuppressWarnings({"BooleanExpressionComplexity", "CyclomaticComplexity"})
public final class ScsItem extends SnapshotItem {
   private static final String AET_NAME = "AET";
   private static final String SCS_NAME = "SCS";
   public static final ScsItem.Companion Companion = new ScsItem.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
   private final PhoneIdentifiers hardwareInfo;
   private final ConnectionSettings connectionSettings;

   // Missing device id, name or password are each replaced by the empty string, so the input
   // always ends with the decimal digits of deviceTime.
   private final int computeChecksum(long deviceTime) {
      String hardwareDeviceId = this.hardwareInfo.getDeviceId();
      String deviceId = hardwareDeviceId == null ? "" : hardwareDeviceId;
      Object deviceNameValue = this.connectionSettings.getDeviceName().or("");
      Intrinsics.checkNotNullExpressionValue(deviceNameValue, "or(...)");
      String deviceName = (String)deviceNameValue;
      Object passwordValue = this.connectionSettings.getPassword().or("");
      Intrinsics.checkNotNullExpressionValue(passwordValue, "or(...)");
      String devicePassword = (String)passwordValue;
      // Parts are joined with no separator; for example empty id, name and password with
      // deviceTime 5 give the input "5", and the loop yields 53, the code of '5'.
      String input = deviceId + deviceName + devicePassword + deviceTime;
      int length = input.length();
      int checksum = 0;

      // checksum = 31 * checksum + c over all characters, on unsigned ints
      for(int i = 0; i < length; ++i) {
         char character = input.charAt(i);
         // Shifting left by 5 and subtracting the old value gives 31 times it before the character
         // is added.
         checksum = UnsignedInt.wrap(UnsignedInt.wrap(UnsignedInt.wrap(checksum << 5) - checksum) + UnsignedInt.wrap(character));
      }

      return checksum;
   }

   @Override
   public void add(KeyValueStore items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // One timestamp is taken and used for both entries, so AET and SCS always describe the same
      // second.
      long epochSeconds = DateUtils2.millisToSeconds(DateUtils2.getCurrentMillis());
      items.putLong(AET_NAME, epochSeconds);
      // The mask keeps the low 32 bits as a non-negative long; a checksum of -1 is stored as
      // 4294967295.
      items.putLong(SCS_NAME, this.computeChecksum(epochSeconds) & 0xffffffffL);
   }

   @Override
   public Set<String> getKeys() {
      // Both keys written by add are listed, since add writes two entries while getName names only
      // SCS.
      return CollectionUtils.asSet(new String[]{AET_NAME, SCS_NAME});
   }

   @Override
   public String getName() {
      return SCS_NAME;
   }

   @Override
   public boolean isNeededForPartialSnapshot() {
      return true;
   }

   @Inject
   public ScsItem(PhoneIdentifiers hardwareInfo, ConnectionSettings connectionSettings) {
      Intrinsics.checkNotNullParameter(hardwareInfo, "hardwareInfo");
      Intrinsics.checkNotNullParameter(connectionSettings, "connectionSettings");
      this.hardwareInfo = hardwareInfo;
      this.connectionSettings = connectionSettings;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
