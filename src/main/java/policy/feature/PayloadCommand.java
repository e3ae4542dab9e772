/*
 * Immutable value describing one payload command: its numeric type, id, command text, parameter,
 * container id and nullable extras. copy and copy$default build altered copies, and component1 to
 * component6 return the fields in constructor order. equals and hashCode compare all six fields
 * null-safely, which lets FeatureReportDescriptor use the command as part of its identity.
 */
package policy.feature;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class PayloadCommand {

    private final int payloadTypeId;
    private final String payloadId;
    private final String payloadCommand;
    private final String param;
    private final String containerId;
    @Nullable
    private final String extras;

    public PayloadCommand(final int payloadTypeId, final String payloadId, final String payloadCommand,
                          final String param, final String containerId, @Nullable final String extras) {
        this.payloadTypeId = payloadTypeId;
        this.payloadId = payloadId;
        this.payloadCommand = payloadCommand;
        this.param = param;
        this.containerId = containerId;
        this.extras = extras;
    }

    /**
     * Copies the command; each bit set in {@code mask} keeps the original value of the matching field.
     */
    public static PayloadCommand copy$default(final PayloadCommand command, final int payloadTypeId,
                                              final String payloadId, final String payloadCommand,
                                              final String param, final String containerId,
                                              final String extras, final int mask, final Object unused) {
        // Bits follow constructor order: 1 payloadTypeId, 2 payloadId, 4 payloadCommand, 8 param,
        // 0x10 containerId, 0x20 extras. With mask 0x21 the result keeps command's payloadTypeId
        // and extras and takes the other four from the arguments. Mask 0 takes all six arguments,
        // and 0x3F returns a copy equal to command.
        return command.copy((mask & 1) != 0 ? command.payloadTypeId : payloadTypeId,
                (mask & 2) != 0 ? command.payloadId : payloadId,
                (mask & 4) != 0 ? command.payloadCommand : payloadCommand,
                (mask & 8) != 0 ? command.param : param,
                (mask & 0x10) != 0 ? command.containerId : containerId,
                (mask & 0x20) != 0 ? command.extras : extras);
    }

    public final int component1() {
        return payloadTypeId;
    }

    public final String component2() {
        return payloadId;
    }

    public final String component3() {
        return payloadCommand;
    }

    public final String component4() {
        return param;
    }

    public final String component5() {
        return containerId;
    }

    @Nullable
    public final String component6() {
        return extras;
    }

    /**
     * Returns a new instance; the receiver's own fields play no part.
     */
    public final PayloadCommand copy(final int payloadTypeId, final String payloadId, final String payloadCommand,
                                     final String param, final String containerId, @Nullable final String extras) {
        return new PayloadCommand(payloadTypeId, payloadId, payloadCommand, param, containerId, extras);
    }

    public final int getPayloadTypeId() {
        return payloadTypeId;
    }

    public final String getPayloadId() {
        return payloadId;
    }

    public final String getPayloadCommand() {
        return payloadCommand;
    }

    public final String getParam() {
        return param;
    }

    public final String getContainerId() {
        return containerId;
    }

    @Nullable
    public final String getExtras() {
        return extras;
    }

    /**
     * The class is final, so the instanceof test cannot admit a subclass and equality stays
     * symmetric.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PayloadCommand)) {
            return false;
        }
        final PayloadCommand that = (PayloadCommand) o;
        if (payloadTypeId != that.payloadTypeId) {
            return false;
        }
        if (!Objects.equals(payloadId, that.payloadId)) {
            return false;
        }
        if (!Objects.equals(payloadCommand, that.payloadCommand)) {
            return false;
        }
        if (!Objects.equals(param, that.param)) {
            return false;
        }
        if (!Objects.equals(containerId, that.containerId)) {
            return false;
        }
        return Objects.equals(extras, that.extras);
    }

    @Override
    public int hashCode() {
        // Each step adds a field's hash and then multiplies by 31, and a null field adds 0. With
        // payloadTypeId 7 and all strings null the result is 7 × 31^5 = 200404057; larger values
        // wrap around under int arithmetic.
        int result = Integer.hashCode(payloadTypeId) * 31;
        result = (result + (payloadId == null ? 0 : payloadId.hashCode())) * 31;
        result = (result + (payloadCommand == null ? 0 : payloadCommand.hashCode())) * 31;
        result = (result + (param == null ? 0 : param.hashCode())) * 31;
        result = (result + (containerId == null ? 0 : containerId.hashCode())) * 31;
        return result + (extras == null ? 0 : extras.hashCode());
    }

    @Override
    public String toString() {
        // Omits the class name and braces because FeatureReportDescriptor.toString embeds this
        // text inside its own.
        return "payloadCommand='" + payloadCommand + '\'' +
                ", payloadTypeId=" + payloadTypeId +
                ", payloadId=" + payloadId + "" +
                ", param='" + param + '\'' +
                ", containerId='" + containerId + '\'' +
                ", extras=" + extras;
    }
}
