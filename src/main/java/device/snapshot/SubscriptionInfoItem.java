/*
 * Encodes every SIM subscription reported by TelephonyInfo into one string stored under
 * SubscriptionInfo. Each subscription becomes a KeyValueStore of its properties rendered with
 * toColonString, and the per-subscription strings are joined with "|". Slot index, cell signal and
 * the virtual flag are always present, while ICCID, carrier, MCC, MNC, phone number and subscriber
 * id appear only when non-empty. A null list gives an empty string, which add still writes.
 */
package device.snapshot;

import app.agent2.SimSubscriptionInfo;
import app.agent2.TelephonyInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import app.util2.KeyValueStore;
import com.google.inject.Inject;
import java.util.List;

public final class SubscriptionInfoItem extends SnapshotItem {
   private static final String NAME = "SubscriptionInfo";
   private static final String SIM_SLOT_INDEX = "SimSlotIndex";
   private static final String ICCID = "ICCID";
   private static final String CARRIER = "Carrier";
   private static final String MCC = "Mcc";
   private static final String MNC = "Mnc";
   private static final String PHONE_NUMBER = "PhoneNumber";
   private static final String SUBSCRIBER_ID = "SubscriberId";
   private static final String CELL_SIGNAL = "CellSignal";
   private static final String IS_VIRTUAL = "IsVirtual";
   private static final String SEPARATOR = "|";
   public static final SubscriptionInfoItem.Companion Companion = new SubscriptionInfoItem.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
   /**
    * The only state; the subscription list is read from it again on every add.
    */
   private TelephonyInfo telephonyInfo;

   /**
    * joinToString gets no prefix, no postfix and a limit of -1, so every subscription is included
    * and "..." is never used; for two subscriptions the result is first|second, and an empty list
    * gives "".
    */
   private final String joinSubscriptions() {
      List subscriptions = this.telephonyInfo.getSubscriptions();
      if(subscriptions != null) {
         final SubscriptionInfoItem item = this;
         String joined = CollectionsKt.joinToString((Iterable)subscriptions, (CharSequence)"|", "", "", -1, "...", (Function1<SimSubscriptionInfo, CharSequence>)(subscription -> joinSubscriptions(item, subscription)));
         if(joined != null) {
            return joined;
         }
      }

      return "";
   }

   /**
    * Static bridge used by the lambda: it rejects a null element and delegates to
    * toSubscriptionProperties on the given item.
    */
   private static final CharSequence joinSubscriptions(final SubscriptionInfoItem item, SimSubscriptionInfo subscription) {
      Intrinsics.checkNotNullParameter(subscription, "subscription");
      return item.toSubscriptionProperties(subscription);
   }

   private final String toSubscriptionProperties(SimSubscriptionInfo subscription) {
      KeyValueStore properties = new KeyValueStore();
      // Slot index is always written as its decimal text, even for a subscription whose other
      // fields are all empty.
      properties.putString(SIM_SLOT_INDEX, String.valueOf(subscription.getSlotIndexValue()));
      // Each optional field goes through hasText, so null and "" are both left out rather than
      // written as empty values.
      if(this.hasText(subscription.getSimSerialNumberValue())) {
         properties.putString(ICCID, subscription.getSimSerialNumberValue());
      }

      if(this.hasText(subscription.getCarrierName())) {
         properties.putString(CARRIER, subscription.getCarrierName());
      }

      if(this.hasText(subscription.getMccValue())) {
         properties.putString(MCC, subscription.getMccValue());
      }

      if(this.hasText(subscription.getMncValue())) {
         properties.putString(MNC, subscription.getMncValue());
      }

      if(this.hasText(subscription.getPhoneNumberValue())) {
         properties.putString(PHONE_NUMBER, subscription.getPhoneNumberValue());
      }

      if(this.hasText(subscription.getSubscriberIdValue())) {
         properties.putString(SUBSCRIBER_ID, subscription.getSubscriberIdValue());
      }

      // Signal strength and the eSIM flag are written unconditionally, so every encoded
      // subscription contains CellSignal and IsVirtual.
      properties.putString(CELL_SIGNAL, String.valueOf(subscription.getSignalStrengthValue()));
      properties.putBoolean(IS_VIRTUAL, subscription.isEsimValue());
      // Properties are rendered in the store's own colon format, and this string is what sits
      // between the "|" separators.
      String result = properties.toColonString();
      Intrinsics.checkNotNullExpressionValue(result, "asColonString(...)");
      return result;
   }

   /**
    * True only for a non-null string with at least one character; whitespace counts as text.
    */
   private final boolean hasText(String value) {
      return !(value == null || value.length() == 0);
   }

   @Override
   public void add(KeyValueStore items) {
      Intrinsics.checkNotNullParameter(items, "items");
      // The entry is written even when there are no subscriptions, in which case its value is the
      // empty string.
      items.putString(this.getName(), this.joinSubscriptions());
   }

   @Override
   public String getName() {
      return NAME;
   }

   @Override
   public boolean isNeededForPartialSnapshot() {
      return false;
   }

   @Inject
   public SubscriptionInfoItem(TelephonyInfo telephonyInfo) {
      Intrinsics.checkNotNullParameter(telephonyInfo, "telephonyInfo");
      this.telephonyInfo = telephonyInfo;
   }

   /**
    * Empty companion; the marker constructor only delegates to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
