package net.quaritor.mobicontrol.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import eventlog.EventLogger;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An SMS that starts with %MC% reaches the agent's SMS receiver (the manifest's SMS_RECEIVED
 * receiver): it is noted in the event log and a notification, and its command runs when the
 * command and the sender are allowed: "connect -f" asks the control service to connect.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void smsCommandFromAllowedSenderConnects() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("127.0.0.1:5494"));
        agent.get(ConnectionSettings.class).setDeviceName("sms device");
        settings.setValue(SettingsKey.of("SmsSenders", "Sender1"), StorageValue.of("+15551234567"));

        List<Message2> control = new CopyOnWriteArrayList<>();
        MessageBus bus = agent.get(MessageBus.class);
        bus.subscribe("net.quaritor.mobicontrol.service.Control", control::add);

        sms("+15550000000", "%MC%connect -f");
        sms("+15551234567", "%MC%wipe");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.toString(), control.stream().noneMatch(m -> "CONNECT_SILENT".equals(m.getAction())));

        sms("+15551234567", "%MC% CONNECT -F");
        ServerCheckInTest.await(() -> control.stream().anyMatch(m -> "CONNECT_SILENT".equals(m.getAction())));
        Message2 connect = control.stream().filter(m -> "CONNECT_SILENT".equals(m.getAction())).findFirst().get();
        assertTrue(connect.getBoolean("force"));
        assertEquals(3, agent.get(EventLogger.class).getAll().stream()
                .filter(entry -> "SMS command received".equals(entry.getText())).count());
        NotificationManager notifications = agent.application().getSystemService(NotificationManager.class);
        assertEquals("CONNECT -F", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }

    /**
     * The agent's receiver (priority 1000) ends the ordered SMS broadcast only when every message in it is for the
     * agent: an ordinary SMS, alone or beside one for the agent, still reaches the messaging app after it.
     */
    @Test
    public void onlyAnSmsAllForTheAgentIsKeptFromTheMessagingApp() {
        agent.get(SettingsStorage.class);
        List<Intent> messagingApp = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(0);
        agent.application().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messagingApp.add(intent);
            }
        }, filter);

        sms("+15551234567", "%MC%connect -f");
        assertEquals(0, messagingApp.size());
        sms("+15551234567", "See you at noon");
        assertEquals(1, messagingApp.size());
        sms(deliverPdu("+15551234567", "%MC%connect -f"), deliverPdu("+15551234567", "See you at noon"));
        assertEquals(2, messagingApp.size());
    }

    private void sms(String sender, String text) {
        sms(deliverPdu(sender, text));
    }

    private void sms(byte[]... pdus) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", (Object[]) pdus);
        agent.application().sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, international sender, 7-bit text of basic-set characters). */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        String digits = sender.substring(1);
        pdu.write(digits.length());
        pdu.write(0x91);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        for (int b : new int[] {0x62, 0x21, 0x61, 0x51, 0x00, 0x00, 0x00}) {
            pdu.write(b);
        }
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        return pdu.toByteArray();
    }
}
