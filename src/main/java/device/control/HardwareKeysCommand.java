/*
 * Script command and bus subscriber that lists, blocks, unblocks or resets blocked hardware keys
 * through KioskMode. execute reads the mode from flags anywhere in the argument list. RESET wins
 * over everything else, BLOCK and UNBLOCK each need -keys as well, and anything else lists the
 * blocked keys. For block and unblock, the key codes that follow -keys are parsed and passed to
 * KioskMode. The outcome is logged and sent as a DsMessage over the MessageBus. Reset, and the
 * agent-wipe broadcast too, asks KioskMode to allow every key it currently reports as blocked.
 */
package device.control;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;

import comm.messages.LogEventType;

import strings.StringKey;
import strings.StringRetriever;

import app.text.Joiner2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class HardwareKeysCommand implements CommandRunner {

    public static final String COMMAND_NAME = "hardwarekeys";
    private static final String KEYS_FLAG = "-keys";
    private static final String BLOCK_FLAG = "/block";
    private static final String UNBLOCK_FLAG = "/unblock";
    private static final String RESET_FLAG = "/reset";
    private static final String SEPARATOR = " ";
    private static final String ERR_NOT_ENOUGH_PARAMS = "Not enough params";
    private static final String ERR_NO_VALID_KEYS = "No valid hardware keys provided";
    private static final String ERR_WRONG_MODE = "Wrong command key mode";
    private static final String LOG_BEGIN = "- begin";
    private static final String LOG_END = "- end";
    private static final String UNBLOCKING_LABEL = "unblocking";
    private static final String BLOCKING_LABEL = "blocking";
    private static final Logger LOG = LoggerFactory.getLogger(HardwareKeysCommand.class);

    private final StringRetriever messages;
    private final KioskMode kioskMode;
    private final MessageBus messageSender;

    @Inject
    public HardwareKeysCommand(final StringRetriever messages, final KioskMode kioskMode, final MessageBus messageSender) {
        this.messages = messages;
        this.kioskMode = kioskMode;
        this.messageSender = messageSender;
    }

    /**
     * Checks flags with case-sensitive contains. Example: ["-keys","24","/block"] gives BLOCK,
     * ["/block"] without -keys gives LIST, and ["/reset","/block","-keys"] gives RESET.
     */
    private static CommandMode parseMode(final Collection<String> args) {
        CommandMode mode = CommandMode.LIST;

        if (args.contains(RESET_FLAG)) {
            mode = CommandMode.RESET;
        } else if ((args.contains(BLOCK_FLAG)) && (args.contains(KEYS_FLAG))) {
            mode = CommandMode.BLOCK;
        } else if ((args.contains(UNBLOCK_FLAG)) && (args.contains(KEYS_FLAG))) {
            mode = CommandMode.UNBLOCK;
        }
        return mode;
    }

    /**
     * Collects integers after the -keys token and stops at /block or /unblock, with
     * case-insensitive flag matching. Tokens before -keys are ignored. A non-numeric token stops
     * parsing but keeps the keys already read. Example: ["-keys","24","x","25","/block"] gives
     * [24].
     */
    private static List<Integer> parseKeys(final Iterable<String> args) {
        List<Integer> keys = new ArrayList<>();
        try {
            boolean areKeys = false;
            for (final String s : args) {
                if (KEYS_FLAG.equalsIgnoreCase(s)) {
                    areKeys = true;
                } else if (BLOCK_FLAG.equalsIgnoreCase(s) || UNBLOCK_FLAG.equalsIgnoreCase(s)) {
                    break;
                } else if (areKeys) {
                    keys.add(Integer.valueOf(s));
                }
            }
        } catch (NumberFormatException e) {
            LOG.warn("Incorrect integer format.", e);
        } catch (Exception e) {
            LOG.error("Unexpected error occurred.", e);
        }
        return keys;
    }

    /**
     * Returns false only when no key could be parsed, which execute reports as a failure.
     * Otherwise it always returns true, whatever KioskMode did with the keys.
     */
    private boolean applyKeys(final Iterable<String> args, final CommandMode mode) {
        LOG.debug(LOG_BEGIN);

        List<Integer> keys = parseKeys(args);
        if (keys.isEmpty()) {
            LOG.error("Failed {} keys - No valid keys available!",
                    mode == CommandMode.BLOCK ? BLOCKING_LABEL : UNBLOCKING_LABEL);
            LOG.debug(LOG_END);

            return false;
        }

        final boolean unblock = mode == CommandMode.UNBLOCK;
        // The boolean is true for UNBLOCK; the returned list is taken as the keys the call did not
        // handle.
        List<Integer> failed = kioskMode.allowHardwareKeys(keys, unblock);

        // Requested keys minus the returned ones; a null return leaves every requested key in the
        // list. Example: keys [24,23] with return [23] gives [24].
        final List<Integer> successful = new ArrayList<>(keys);
        if (failed != null) {
            successful.removeAll(failed);
        }
        if (!successful.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(unblock ? messages.get(StringKey.KIOSK_UNBLOCKED_KEYS_FAILURE) :
                    messages.get(StringKey.KIOSK_BLOCKED_KEYS_FAILURE));
            // List.toString gives bracketed output, for example " [24]".
            sb.append(SEPARATOR + successful);

            LOG.info("{}", sb);
            messageSender.send(DsMessage.create(sb.toString(), LogEventType.DEVICE_ERROR));
        }
        LOG.debug(LOG_END);

        return true;
    }

    /**
     * Logs the reason, prints the usage lines and returns FAILED.
     */
    private static ScriptResult failCommand(final String msg) {
        LOG.error("Failed to execute command - {}!", msg);
        printUsage();
        return ScriptResult.FAILED;
    }

    /**
     * Joins the key codes with commas, for example [24,23] gives "24,23". A null or empty list
     * gives an empty string, and the message is still logged and sent as CUSTOM_MESSAGE.
     */
    private void logBlockedKeys(final List<Integer> blockedKeys) {
        LOG.debug(LOG_BEGIN);
        String list = "";
        if (blockedKeys != null && !blockedKeys.isEmpty()) {
            list = Joiner2.on(",").join(Lists.transform(blockedKeys, new Function<Integer, String>() {
                @Override
                public String apply(final Integer arg) {
                    return String.valueOf(arg);
                }
            }));
        }
        LOG.info(messages.format(StringKey.KIOSK_BLOCKED_KEYS, list));
        messageSender.send(DsMessage.create(messages.format(StringKey.KIOSK_BLOCKED_KEYS, list), LogEventType.CUSTOM_MESSAGE));
        LOG.debug(LOG_END);
    }

    /**
     * Passes every currently blocked key to allowHardwareKeys with true. A DEVICE_ERROR message
     * goes out when the returned list is null or its size differs from the input. Example: blocked
     * [24,23] with return [24] gives 1 ≠ 2, so a message is sent.
     */
    private void verifyUnblockedKeys(final List<Integer> blockedKeys) {
        LOG.debug(LOG_BEGIN);
        if (blockedKeys != null && !blockedKeys.isEmpty()) {
            final List<Integer> unblockFailed = kioskMode.allowHardwareKeys(blockedKeys, true);
            if (unblockFailed == null || unblockFailed.size() != blockedKeys.size()) {
                LOG.info(messages.get(StringKey.KIOSK_UNBLOCKED_KEYS_FAILURE));
                messageSender.send(DsMessage.create(messages.get(StringKey.KIOSK_UNBLOCKED_KEYS_FAILURE), LogEventType.DEVICE_ERROR));
            }
        }
        LOG.debug(LOG_END);
    }

    private static void printUsage() {
        LOG.info("Usage for command: {}", COMMAND_NAME);
        LOG.info("\tFor blocking Hw keys: {} -keys <space delimited keys> {}", COMMAND_NAME, BLOCK_FLAG);
        LOG.info("\tFor unblocking Hw keys: {} -keys <space delimited keys> {}", COMMAND_NAME, UNBLOCK_FLAG);
        LOG.info("\tFor reset of blocked Hw keys: {} {}", COMMAND_NAME, RESET_FLAG);
        LOG.info("\tFor peeking into list of blocked Hw keys: {} -keys", COMMAND_NAME);
        LOG.info("\t\tExample: To block Vol up, down: {} -keys 24 23 {}", COMMAND_NAME, BLOCK_FLAG);
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        // With no arguments at all the command fails at once and prints usage.
        if (args.length == 0) {
            return failCommand(ERR_NOT_ENOUGH_PARAMS);
        } else {
            final ScriptResult result = ScriptResult.OK;

            // Arrays.asList wraps the array so parseMode can use contains and parseKeys can
            // iterate it.
            final List<String> arguments = Arrays.asList(args);

            final CommandMode mode = parseMode(arguments);
            switch (mode) {
                case LIST:
                    // LIST reads the blocked keys and reports them without changing anything.
                    final List<Integer> blockedKeys = kioskMode.getAllBlockedHardwareKeys();
                    logBlockedKeys(blockedKeys);
                    break;
                case RESET:
                    final List<Integer> blockedKeysList = kioskMode.getAllBlockedHardwareKeys();
                    verifyUnblockedKeys(blockedKeysList);
                    break;
                case BLOCK: // fall-through
                case UNBLOCK:
                    if (!applyKeys(arguments, mode)) {
                        return failCommand(ERR_NO_VALID_KEYS);
                    }
                    break;
                default:
                    return failCommand(ERR_WRONG_MODE);
            }
            return result;
        }
    }

    /**
     * An agent wipe releases all blocked keys, the same as the RESET mode.
     */
    @Subscriptions(value = {
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    })
    public void onAgentWipe() {
        final List<Integer> blockedKeysList = kioskMode.getAllBlockedHardwareKeys();
        verifyUnblockedKeys(blockedKeysList);
    }

    /**
     * The modes parseMode can choose; LIST is the fallback.
     */
    private enum CommandMode {
        LIST,
        BLOCK,
        UNBLOCK,
        RESET
    }
}
