package app.messagebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.dialog.ButtonSet;
import app.dialog.IconType;
import app.dialog.MessageBoxParams;
import app.dialog.MessageBoxParamsBuilder;
import app.messages.MessageFormatter;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.FailedUnlockAttemptManager;
import commands.DsMessageType;
import net.quaritor.mobicontrol.start.AgentStart;
import net.quaritor.mobicontrol.ui.MessageBoxDialogActivity;
import net.quaritor.mobicontrol.ui.R;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * showmessagebox from a server script: the message box is recorded in the message list and its
 * screen is opened with the box's parameters; boxes queue one at a time; a timed box counts down its
 * last 30 seconds and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void showMessageBoxOpensTheMessageBoxScreen() {
        ScriptService scripts = agent.get(ScriptService.class);
        MessageFormatter messages = agent.get(MessageFormatter.class);
        Application app = RuntimeEnvironment.getApplication();

        // message, timeout in seconds, message type 2 (yes/no, question icon)
        assertEquals(ScriptResult.OK, scripts.execute("showmessagebox \"Update ready, install now?\" 30 2"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("net.quaritor.mobicontrol.ui.MessageBoxDialogActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MessageBoxParams params = MessageBoxParamsBuilder.readFrom(
                (FailedUnlockAttemptManager) started.getSerializableExtra("params"));
        assertEquals("Update ready, install now?", params.getMessage());
        assertEquals(30000, params.getTimeout());
        assertEquals(ButtonSet.YES_NO, params.getButtons());
        assertEquals(IconType.QUESTION, params.getIcon());

        // the box is in the message list under the id that the screen is given
        String dialogId = started.getStringExtra("dialogId");
        List<MessageEntryItem> entries = messages.getMessages();
        assertEquals(1, entries.size());
        assertEquals(dialogId, entries.get(0).getId());
        assertTrue(entries.get(0).isUnlocked());
        assertTrue(messages.isDialogOpen(dialogId));

        // a second box waits until the first one is closed: the first one is shown again
        assertEquals(ScriptResult.OK, scripts.execute("showmessagebox \"Second\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogId, shadowOf(app).getNextStartedActivity().getStringExtra("dialogId"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, messages.getMessages().size());

        // on a locked screen the box is only filed in the message list
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        assertEquals(ScriptResult.OK, scripts.execute("showmessagebox \"While locked\""));
        shadowOf(Looper.getMainLooper()).idle();
        List<MessageEntryItem> all = messages.getMessages();
        assertEquals(3, all.size());
        assertFalse(all.get(2).isUnlocked());
        assertNull(shadowOf(app).getNextStartedActivity());
        // an urgent box (the server's NOTIFY_DEVICE) also posts the agent's notification, one the user can't swipe
        // away (an ongoing one)
        assertEquals(ScriptResult.OK, scripts.execute("showmessagebox \"Urgent\" 30 0 NOTIFY_DEVICE"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(Notification.FLAG_ONGOING_EVENT, posted.get(0).flags & Notification.FLAG_ONGOING_EVENT);
        shadowOf(keyguard).setKeyguardLocked(false);

        // no message: the command fails and shows nothing
        assertEquals(ScriptResult.FAILED, scripts.execute("showmessagebox"));
    }

    @Test
    public void messageBoxParamsSurviveTheirStream() {
        // choices with the list separator and escape characters in them come back unchanged
        MessageBoxParams params = new MessageBoxParamsBuilder()
                .setTitle("Title").setMessage("Body").setTimeout(5).setIcon(IconType.ERROR)
                .setButtons(ButtonSet.CUSTOM).setMessageType(DsMessageType.getDefaultMessageType())
                .setChoices(Arrays.asList("a,b", "x&y", "p#q")).setCancelable(true).setDetails("d")
                .build();
        FailedUnlockAttemptManager stream = new FailedUnlockAttemptManager();
        params.onResult(stream);
        assertEquals(params, MessageBoxParamsBuilder.readFrom(stream));
        assertEquals("a&b,x#&y,p##q,", params.serializeChoices());
        assertEquals(Arrays.asList("a,b", "x&y", "p#q"),
                new MessageBoxParamsBuilder().setChoicesFromEncoded(params.serializeChoices()).build().getChoices());
        // unknown button set ids are custom ones
        assertEquals(ButtonSet.CUSTOM, ButtonSet.fromString("nosuch"));
        assertFalse(ButtonSet.fromString("okcancel") == ButtonSet.CUSTOM);
    }

    @Test
    public void scriptMessageDialogsOpenTheMessageBoxScreen() {
        ScriptService scripts = agent.get(ScriptService.class);
        MessageFormatter messages = agent.get(MessageFormatter.class);
        Application app = RuntimeEnvironment.getApplication();

        // mobicontrol.message: a dialog shows with its buttons and answers the id the script keeps
        ScriptResult shown = scripts.execute("#!/usr/bin/env js\n"
                + "var d = mobicontrol.message.createYesNoDialog('Restart now?').withTitle('Update');\n"
                + "d.show();");
        assertEquals(shown.getDescription(), ScriptResult.OK, shown);
        assertEquals("1", shown.getDescription());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        MessageBoxParams params = MessageBoxParamsBuilder.readFrom(
                (FailedUnlockAttemptManager) started.getSerializableExtra("params"));
        assertEquals("Restart now?", params.getMessage());
        assertEquals("Update", params.getTitle());
        assertEquals(ButtonSet.YES_NO, params.getButtons());

        // dismissing it by that id closes the dialog; an unknown id is ignored
        String dialogId = started.getStringExtra("dialogId");
        assertTrue(messages.isDialogOpen(dialogId));
        assertEquals(ScriptResult.OK, scripts.execute("#!/usr/bin/env js\nmobicontrol.message.dismiss(1); mobicontrol.message.dismiss(7);"));
        assertFalse(messages.isDialogOpen(dialogId));

        // a dialog needs its text
        assertEquals(ScriptResult.FAILED, scripts.execute("#!/usr/bin/env js\nmobicontrol.message.createInfoDialog();"));
    }

    @Test
    public void textPromptScreenAnswersTheScript() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        MessageFormatter messages = agent.get(MessageFormatter.class);
        Application app = RuntimeEnvironment.getApplication();

        // a text prompt with a default text; its callback shows what the user typed (the script
        // runs until its callback has run, so it runs off the main thread, as server scripts do)
        ScriptResult[] result = new ScriptResult[1];
        Thread script = new Thread(() -> result[0] = scripts.execute("#!/usr/bin/env js\n"
                + "mobicontrol.message.createTextPromptDialog('Your name?').withDefaultText('Ann')"
                + ".withCallback(function(r) { mobicontrol.message.createInfoDialog('Hello ' + r.inputText).show(); })"
                + ".show();"));
        script.start();
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }

        // the screen shows the box with its text field holding the default text
        ActivityController<MessageBoxDialogActivity> screen =
                Robolectric.buildActivity(MessageBoxDialogActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText text = dialog.findViewById(R.id.input);
        assertEquals("Ann", text.getText().toString());
        text.append(" Lee");

        // OK closes the screen and hands the text to the script's callback
        ViewGroup buttons = dialog.findViewById(R.id.buttonsContainer);
        View ok = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.text);
            if ("OK".contentEquals(label.getText())) {
                ok = buttons.getChildAt(i);
            }
        }
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        String greeting = null;
        for (int i = 0; i < 1000 && (greeting == null || script.isAlive()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (MessageEntryItem entry : messages.getMessages()) {
                if (entry.getText().startsWith("Hello")) {
                    greeting = entry.getText();
                }
            }
        }
        assertFalse(script.isAlive());
        assertEquals(ScriptResult.OK, result[0]);
        assertEquals("Hello Ann Lee", greeting);
    }

    /**
     * mobicontrol.message's other dialogs answer their callbacks with what closed them: a warning with the script's own
     * buttons (the first label is the left button, the last the right one) gives the clicked button's index and label;
     * an OK/Cancel dialog with a timer that runs out is dismissed and timed out, with no button.
     */
    @Test
    public void dialogResultsNameTheButtonOrTheTimeout() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        MessageFormatter messages = agent.get(MessageFormatter.class);
        String answer = "function(r) { mobicontrol.message.createInfoDialog(r.dialogId + ': ' + [r.buttonIndex, r.buttonLabel,"
                + " r.isOkButton, r.isDismissed, r.isTimedOut].join(' ')).show(); }";

        Thread script = new Thread(() -> scripts.execute("#!/usr/bin/env js\n"
                + "mobicontrol.message.createWarnDialog('Install now?').withButtons('Later', 'Tonight', 'Now')"
                + ".withCallback(" + answer + ").show();"));
        script.start();
        click(nextScreen(), "Later");
        assertEquals("1: 0 Later false false false", awaitAnswer(messages, script, "1: "));
        click(nextScreen(), "OK");

        script = new Thread(() -> scripts.execute("#!/usr/bin/env js\n"
                + "mobicontrol.message.createOkCancelDialog('Reboot?').withTimer(5).withCallback(" + answer + ").show();"));
        script.start();
        ActivityController<MessageBoxDialogActivity> screen = Robolectric.buildActivity(MessageBoxDialogActivity.class, nextScreen()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals("3:   false true true", awaitAnswer(messages, script, "3: "));

        // the message list keeps each box with its icon and buttons
        int boxes = 0;
        for (MessageEntryItem entry : messages.getMessages()) {
            if ("Install now?".equals(entry.getText())) {
                assertEquals(IconType.EXCLAMATION.getId(), entry.getIcon());
                assertEquals("Later,Tonight,Now,", entry.getDefaultResponse());
                boxes++;
            } else if ("Reboot?".equals(entry.getText())) {
                assertEquals(ButtonSet.OK_CANCEL.getId(), entry.getDefaultResponse());
                boxes++;
            }
        }
        assertEquals(2, boxes);
    }

    /** Opens the message box screen of the intent and closes it with its button of that label. */
    private static void click(Intent started, String button) {
        ActivityController<MessageBoxDialogActivity> screen = Robolectric.buildActivity(MessageBoxDialogActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup buttons = dialog.findViewById(R.id.buttonsContainer);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.text);
            if (label != null && button.contentEquals(label.getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** The next screen the program opened (the script's thread opens it), waiting up to 20 s. */
    private Intent nextScreen() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    /** The text of the box that the script's callback showed, once the script has ended (up to 20 s). */
    private static String awaitAnswer(MessageFormatter messages, Thread script, String dialog) throws InterruptedException {
        String answer = null;
        for (int i = 0; i < 1000 && (answer == null || script.isAlive()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (MessageEntryItem entry : messages.getMessages()) {
                if (entry.getText().startsWith(dialog)) {
                    answer = entry.getText();
                }
            }
        }
        assertFalse(script.isAlive());
        return answer;
    }

    @Test
    public void aTimedBoxCountsDownItsLastThirtySecondsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();

        // showmessagebox with a 45 s timeout: the screen shows no count at first, the seconds left once
        // 30 or fewer remain, and closes itself when the time is up
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("showmessagebox \"Closing soon\" 45"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<MessageBoxDialogActivity> screen =
                Robolectric.buildActivity(MessageBoxDialogActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView timer = dialog.findViewById(R.id.timer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("", timer.getText().toString());
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("25", timer.getText().toString());
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(screen.get().isFinishing());
    }
}
