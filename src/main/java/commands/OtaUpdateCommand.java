/*
 * Applies OTA update settings given as flag/value pairs. execute hands the raw arguments to the
 * companion parser, which turns each pair into an OtaParamItem. The parser rejects the whole
 * command on an empty or odd-length array, an unknown flag, a value other than "1" or "0", or a
 * repeated flag, and a rejection posts one localized invalid-parameters error on the message bus.
 * Otherwise every item goes to the OTA manager through applyOtaParam. Each refused setting posts
 * its own error, and the result is OK only when all settings were accepted.
 */
package commands;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import errors.UnexpectedStatusException;
import ota.OtaManager;
import kotlin.ranges.RangesKt;
import strings.StringKey;
import strings.StringRetriever;

public final class OtaUpdateCommand implements CommandRunner {
    public static final String COMMAND_NAME = "ota_update_management";

    /**
     * Textual forms of true and false. parseItem compares against the same literals, so the two
     * must stay in step.
     */
    public static final String VALUE_TRUE = "1";

    public static final String VALUE_FALSE = "0";

    public static final Companion COMPANION = new Companion(null);

    private static final Logger LOG = LoggerFactory.getLogger(OtaUpdateCommand.class);

    private final OtaManager otaManager;

    private final StringRetriever stringRetriever;

    private final BusMessageFactory dsMessageMaker;

    private final MessageBus messageBus;

    @Inject
    public OtaUpdateCommand(OtaManager otaManager, StringRetriever stringRetriever, BusMessageFactory busMessageFactory, MessageBus messageBus) {
        Intrinsics.checkNotNullParameter(otaManager, "otaManager");
        Intrinsics.checkNotNullParameter(stringRetriever, "stringRetriever");
        Intrinsics.checkNotNullParameter(busMessageFactory, "dsMessageMaker");
        Intrinsics.checkNotNullParameter(messageBus, "messageBus");
        this.otaManager = otaManager;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = busMessageFactory;
        this.messageBus = messageBus;
    }

    /**
     * Maps each constant to its matching OTA manager setter and returns that setter's boolean
     * outcome. A constant without a case here throws UnexpectedStatusException, so adding a new
     * OtaParamName needs a matching case.
     */
    private final boolean applyOtaParam(OtaParamName paramName, boolean value) {
        switch (paramName) {
            case ENABLE_CHECK_FOR_UPDATES:
                return this.otaManager.setEnableCheckForUpdates(value);
            case ENABLE_WLAN_DOWNLOAD:
                return this.otaManager.setEnableWlanDownload(value);
            case ENABLE_CELLULAR_DOWNLOAD:
                return this.otaManager.setEnableCellularDownload(value);
            case ENABLE_OVERNIGHT_UPDATE:
                return this.otaManager.setEnableOvernightUpdate(value);
            case ALLOW_WLAN_DOWNLOAD:
                return this.otaManager.setAllowWlanDownload(value);
            case ALLOW_OVERNIGHT_UPDATE:
                return this.otaManager.setAllowOvernightUpdate(value);
            default:
                throw new UnexpectedStatusException();
        }
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        List items = Companion.parseArguments(COMPANION, arguments);
        // A null list means parsing rejected the input. One generic message is posted and nothing
        // is applied, so invalid input never changes part of the settings.
        if (items == null) {
            String message = stringRetriever.getString(StringKey.INVALID_PARAMETERS_FOR_COMMAND, COMMAND_NAME);
            messageBus.post(dsMessageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
            ScriptResult scriptResult = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(scriptResult, "FAILED");
            return scriptResult;
        }
        // The loop keeps going after a refusal so that every setting is attempted and every
        // refusal is reported. For example, with two items where only the first is refused, one
        // message is posted, the second is still applied, and the result is FAILED.
        boolean allApplied = true;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            OtaParamItem otaParamItem = (OtaParamItem) it.next();
            OtaParamName otaParam = otaParamItem.getOtaParam();
            boolean value = otaParamItem.getValue();
            if (!applyOtaParam(otaParam, value)) {
                allApplied = false;
                // The constant's name appears in the text, giving for example
                // "ENABLE_WLAN_DOWNLOAD with false value is not updated".
                String failureMessage = ((Object) otaParam) + " with " + value + " value is not updated";
                messageBus.post(dsMessageMaker.createMessageWithLevel(failureMessage, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
                LOG.error(failureMessage);
            }
        }
        ScriptResult result = allApplied ? ScriptResult.OK : ScriptResult.FAILED;
        Intrinsics.checkNotNull(result);
        return result;
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Static bridge that runs the private parser on the given companion; execute passes
         * COMPANION.
         */
        public static final List parseArguments(Companion companion, String[] arguments) {
            return companion.parseOtaParams(arguments);
        }

        /**
         * Returns either the full list or null, never a partial list. ["-enableWlanDownload", "1",
         * "-allowOvernightUpdate", "0"] has even length, so pairs start at indices 0 and 2 and
         * yield two items. ["-enableWlanDownload", "1", "-enableWlanDownload", "0"] parses both
         * pairs but fails the repeat check below, which is the one rejection that logs nothing.
         */
        private final List<OtaParamItem> parseOtaParams(String[] arguments) {
            if (arguments.length == 0) {
                getLOG().error("The OTA command cannot have zero parameters");
                return null;
            }
            // An odd count would leave a flag without its value; index + 1 below stays in range
            // only because this check passed.
            if (arguments.length % 2 != 0) {
                getLOG().error("The OTA command must have an even number of arguments to format parameter-value pairs");
                return null;
            }
            // walks the argument indices two at a time: name followed by value
            Iterable nameIndices = RangesKt.step(ArraysKt.getIndices(arguments), 2);
            ArrayList<OtaParamItem> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nameIndices, 10));
            Iterator iterator = nameIndices.iterator();
            while (iterator.hasNext()) {
                int index = ((IntIterator) iterator).nextInt();
                OtaParamItem item = OtaParamItem.COMPANION.parseItem(arguments[index], arguments[index + 1]);
                // The first pair that fails to parse aborts the whole parse, and earlier
                // successful items are discarded.
                if (item == null) {
                    return null;
                }
                items.add(item);
            }
            // a parameter given more than once makes the whole command invalid
            ArrayList<OtaParamName> paramNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (OtaParamItem otaParamItem : items) {
                paramNames.add(otaParamItem.getOtaParam());
            }
            List names = paramNames;
            // Equal sizes mean no flag repeats. In the repeated example the list holds 2 names but
            // only 1 distinct name, giving null.
            if (names.size() == CollectionsKt.distinct(names).size()) {
                return items;
            }
            return null;
        }
    }

    /**
     * Immutable pair of one OTA setting and its requested boolean, with value-based equality.
     * Instances come from parseItem after both halves have been checked.
     */
    private static final class OtaParamItem {
        public static final Companion COMPANION = new Companion(null);

        private final OtaParamName otaParam;
        private final boolean value;

        public static final class Companion {
            public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            private Companion() {
            }

            /**
             * The flag must match a constant exactly, and the value must be exactly "1" (true) or
             * "0" (false). Inputs such as " 1", "true" or "01" are logged and yield null.
             */
            public final OtaParamItem parseItem(String argumentName, String argumentValue) {
                Intrinsics.checkNotNullParameter(argumentName, "argumentName");
                Intrinsics.checkNotNullParameter(argumentValue, "argumentValue");
                OtaParamName paramName = OtaParamName.Companion.findByParamName(argumentName);
                if (paramName == null) {
                    OtaUpdateCommand.getLOG().error(argumentName + " can't be converted in OtaParamName");
                    return null;
                }
                if (Intrinsics.areEqual(argumentValue, "1")) {
                    return new OtaParamItem(paramName, true);
                }
                if (Intrinsics.areEqual(argumentValue, "0")) {
                    return new OtaParamItem(paramName, false);
                }
                OtaUpdateCommand.getLOG().error(argumentValue + " can't be converted in OtaParamValue");
                return null;
            }
        }

        public OtaParamItem(OtaParamName otaParamName, boolean value) {
            Intrinsics.checkNotNullParameter(otaParamName, "otaParam");
            this.otaParam = otaParamName;
            this.value = value;
        }

        /**
         * Bit 1 of mask keeps this item's setting and bit 2 keeps its value, in place of the
         * passed ones. For example, mask 2 with (ALLOW_WLAN_DOWNLOAD, true) yields
         * ALLOW_WLAN_DOWNLOAD paired with the original item's value.
         */
        public static OtaParamItem copy$default(OtaParamItem otaParamItem, OtaParamName otaParamName, boolean value, int mask, Object obj) {
            if ((mask & 1) != 0) {
                otaParamName = otaParamItem.otaParam;
            }
            if ((mask & 2) != 0) {
                value = otaParamItem.value;
            }
            return otaParamItem.copy(otaParamName, value);
        }

        public final OtaParamName component1() {
            return this.otaParam;
        }

        public final boolean component2() {
            return this.value;
        }

        public final OtaParamItem copy(OtaParamName otaParamName, boolean value) {
            Intrinsics.checkNotNullParameter(otaParamName, "otaParam");
            return new OtaParamItem(otaParamName, value);
        }

        public final OtaParamName getOtaParam() {
            return this.otaParam;
        }

        public final boolean getValue() {
            return this.value;
        }

        /**
         * Combines the same two fields that equals compares, so equal items hash alike.
         */
        public int hashCode() {
            return (this.otaParam.hashCode() * 31) + Boolean.hashCode(this.value);
        }

        public String toString() {
            return "OtaParamItem(otaParam=" + this.otaParam + ", value=" + this.value + ')';
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof OtaParamItem)) {
                return false;
            }
            OtaParamItem otaParamItem = (OtaParamItem) other;
            return this.otaParam == otaParamItem.otaParam && this.value == otaParamItem.value;
        }

    }

    /**
     * Exposes the class logger so the nested companions can log parse errors.
     */
    public static final Logger getLOG() {
        return LOG;
    }
}
