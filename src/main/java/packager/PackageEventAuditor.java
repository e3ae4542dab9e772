/*
 * Subscribes on construction to four package broadcast names on the message bus and turns each
 * matching message into one application-management audit event. A fixed map pairs each name with a
 * format string and an outcome. The handler looks up the message name, formats the package name
 * into the string, and records the event with that outcome.
 */
package packager;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

// Translate non-audit package events into audit events
public final class PackageEventAuditor {

    // Produce audit events from the package manager broadcasts
    @Inject
    public PackageEventAuditor(final AuditSink auditLogger, final MessageBus messageBus) {
        // The map's keys double as the subscription list, so adding an entry both subscribes to
        // the name and defines its audit text and outcome.
        final Map eventTypeMapping = MapsKt.mapOf(
                TuplesKt.to("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", TuplesKt.to("%s package installed", AuditOutcome.SUCCESS)),
                TuplesKt.to("Messages.Destinations.BROADCAST_PACKAGE_CHANGED", TuplesKt.to("%s package updated", AuditOutcome.SUCCESS)),
                TuplesKt.to("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED", TuplesKt.to("%s package uninstalled", AuditOutcome.SUCCESS)),
                TuplesKt.to("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED", TuplesKt.to("%s package installation failed", AuditOutcome.FAILURE)));
        messageBus.subscribe((String[]) eventTypeMapping.keySet().toArray(new String[0]), (message) ->
                handlePackageEvent(eventTypeMapping, auditLogger, message));
    }

    private static final void handlePackageEvent(final Map eventTypeMapping, final AuditSink auditSink, final Message2 it) {
        final String packageName = it.getBundle().getString("package_name");
        final Pair typeDetailsOutcome = (Pair) eventTypeMapping.get(it.getName());
        // Messages with a missing or blank "package_name" value, or with a name absent from the
        // map, produce no event.
        if (packageName != null && !StringsKt.isBlank(packageName) && typeDetailsOutcome != null) {
            AuditEventType type = AuditEventType.APPLICATION_MANAGEMENT;
            // For package "com.example.app" on the uninstall broadcast, this yields
            // "com.example.app package uninstalled" with outcome SUCCESS.
            String detail = String.format((String) typeDetailsOutcome.getFirst(), Arrays.copyOf(new Object[]{packageName}, 1));
            auditSink.record(new AuditEvent(null, type, (AuditOutcome) typeDetailsOutcome.getSecond(), detail, 1, null));
        }
    }
}
