/*
 * Turns a policy argument array into an activation code and a switch-after-download flag, or null
 * when the arguments are invalid. The parser takes the first argument as the action, compared
 * case-insensitively, and splits the rest into key/value pairs. Exactly one pair must mention
 * "-code", every pair must be complete, and the code must appear as a key. The add action needs
 * exactly two pairs, one with "-switchAfterDownload" set to "0" or "1", while the remove action
 * needs exactly the code pair and yields false. The result does not record which action was
 * parsed.
 */
package app.esim;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class ESimPolicyParameters {
    /**
     * Flag names are matched exactly and case-sensitively, unlike the action name.
     */
    public static final String CODE_PARAM = "-code";
    public static final String SWITCH_AFTER_DOWNLOAD_PARAM = "-switchAfterDownload";
    /**
     * Parser instance used by fromArguments.
     */
    public static final ESimPolicyParametersParser Companion = new ESimPolicyParametersParser(null);
    private final String activationCode;
    private final boolean switchAfterDownload;

    public ESimPolicyParameters(String activationCode, boolean switchAfterDownload) {
        this.activationCode = activationCode;
        this.switchAfterDownload = switchAfterDownload;
    }

    /**
     * Default-argument constructor: mask bit 2 forces the switch flag to false.
     */
    public ESimPolicyParameters(String activationCode, boolean switchAfterDownload, int mask, DefaultConstructorMarker marker) {
        this(activationCode, (mask & 2) != 0 ? false : switchAfterDownload);
    }

    /**
     * Returns null for any arguments the parser rejects.
     */
    public static final ESimPolicyParameters fromArguments(String[] arguments) {
        return ESimPolicyParameters.Companion.parse(arguments);
    }

    public final String getActivationCodeValue() { return activationCode; }

    public final boolean getSwitchAfterDownloadValue() { return switchAfterDownload; }

    @Override
    public String toString() {
        return "ESimPolicyParameters(activationCode=" + this.activationCode + ", switchAfterDownload=" + this.switchAfterDownload + ")";
    }

    @Override
    public int hashCode() {
        // Requires a non-null activation code; parse returns null before building a result without
        // one.
        return this.activationCode.hashCode() * 31 + Boolean.hashCode(this.switchAfterDownload);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ESimPolicyParameters)) {
            return false;
        } else {
            ESimPolicyParameters that = (ESimPolicyParameters) other;
            if (!Intrinsics.areEqual(this.activationCode, that.activationCode)) {
                return false;
            } else {
                return this.switchAfterDownload == that.switchAfterDownload;
            }
        }
    }

    public final String component1() {
        return this.activationCode;
    }

    public final boolean component2() {
        return this.switchAfterDownload;
    }

    public final ESimPolicyParameters copy(String activationCode, boolean switchAfterDownload) {
        return new ESimPolicyParameters(activationCode, switchAfterDownload);
    }

    /**
     * A set mask bit takes that field from parameters instead of the argument; for example, mask 2
     * keeps the old switch flag and uses the new code.
     */
    public static ESimPolicyParameters copy$default(ESimPolicyParameters parameters, String activationCode, boolean switchAfterDownload, int mask, Object marker) {
        if ((mask & 1) != 0) {
            activationCode = parameters.activationCode;
        }

        if ((mask & 2) != 0) {
            switchAfterDownload = parameters.switchAfterDownload;
        }

        return parameters.copy(activationCode, switchAfterDownload);
    }

    public static final class ESimPolicyParametersParser {
        private ESimPolicyParametersParser() {
        }

        /**
         * Parses "action -code value [-switchAfterDownload 0|1]"; returns null when the arguments are not valid.
         */
        public final ESimPolicyParameters parse(String[] arguments) {
            // The sequence is re-iterated from the start by each later pass and count over pairs.
            Sequence<String> argumentSequence = ArraysKt.asSequence(arguments);
            // An empty array, or a null first element, gives null here and ends at the final
            // return null.
            String action = SequencesKt.firstOrNull(argumentSequence);
            if (action != null) {
                // Locale.ROOT keeps the lowercasing independent of the device locale, so "ADD" and
                // "Add" both match "add".
                String actionName = action.toLowerCase(Locale.ROOT);
                // For example, ["add", "-code", "X", "-switchAfterDownload", "1"] gives [["-code",
                // "X"], ["-switchAfterDownload", "1"]]; an odd number of remaining arguments
                // leaves a final one-element chunk.
                Sequence<List<String>> pairs = SequencesKt.chunked(SequencesKt.drop(argumentSequence, 1), 2);
                int switchCount = 0;
                int codeCount = 0;
                for (Iterator<List<String>> iterator = pairs.iterator(); iterator.hasNext();) {
                    List<String> pair = iterator.next();
                    // contains checks both positions, so a pair whose value is "-code" also
                    // counts. The increment is negative only on int overflow, which throws.
                    if (pair.contains(CODE_PARAM) && ++codeCount < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
                // For example, two "-code" pairs, or none, reject the input.
                if (codeCount != 1) {
                    return null;
                }
                Map<String, String> parameters = new LinkedHashMap<>();
                for (Iterator<List<String>> iterator = pairs.iterator(); iterator.hasNext();) {
                    List<String> pair = iterator.next();
                    // A trailing lone argument rejects the whole input, even when a valid code
                    // pair came before it.
                    if (pair.size() != 2) {
                        return null;
                    }
                    Pair<String, String> entry = TuplesKt.to(pair.get(0), pair.get(1));
                    // A later duplicate key overwrites the earlier value.
                    parameters.put(entry.getFirst(), entry.getSecond());
                }
                String activationCode = parameters.get(CODE_PARAM);
                // Null when "-code" appeared only as a value and never as a key.
                if (activationCode == null) {
                    return null;
                }
                if (Intrinsics.areEqual(actionName, ESimCommand.ADD_ESIM.getActionName())) {
                    // add takes exactly the code pair plus one more pair.
                    if (SequencesKt.count(pairs) != 2) {
                        return null;
                    }
                    for (Iterator<List<String>> iterator = pairs.iterator(); iterator.hasNext();) {
                        List<String> pair = iterator.next();
                        // Counted as for "-code", so a value equal to the flag name also counts.
                        if (pair.contains(SWITCH_AFTER_DOWNLOAD_PARAM) && ++switchCount < 0) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                    if (switchCount != 1) {
                        return null;
                    }
                    String switchValue = parameters.get(SWITCH_AFTER_DOWNLOAD_PARAM);
                    // Null when the flag appeared only as a value, which falls through to return
                    // null.
                    if (switchValue != null) {
                        // Only the exact strings "0" and "1" are accepted; "true" or "01" reject
                        // the input.
                        if (!Intrinsics.areEqual(switchValue, "0") && !Intrinsics.areEqual(switchValue, "1")) {
                            return null;
                        }
                        // For example, "-switchAfterDownload", "1" gives true, and "0" gives
                        // false.
                        return new ESimPolicyParameters(activationCode, Intrinsics.areEqual(switchValue, "1"));
                    }
                    return null;
                }
                // For example, ["REMOVE", "-code", "X"] gives code X with the switch flag
                // defaulted to false through mask 2; any other action, or extra pairs, falls
                // through to null.
                if (Intrinsics.areEqual(actionName, ESimCommand.REMOVE_ESIM.getActionName()) && SequencesKt.count(pairs) == 1) {
                    return new ESimPolicyParameters(activationCode, false, 2, null);
                }
            }
            return null;
        }

        public ESimPolicyParametersParser(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
