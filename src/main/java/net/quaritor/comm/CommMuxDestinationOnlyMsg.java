/*
 * Carries a payload type and a destination string for the comm multiplexer. The payload type is
 * held by a Kotlin notNull delegate, so getPayloadType throws IllegalStateException until
 * setPayloadType or readBody has set it. readBody reads the type and then the destination, and
 * writeBody writes them in the same order.
 */
package net.quaritor.comm;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * Comm multiplexer message whose payload holds a payload type and a destination string.
 */
public final class CommMuxDestinationOnlyMsg extends DestinationMsg {
    /**
     * Property metadata the delegate receives on each get and set. Index 0 describes payloadType.
     */
    static final KProperty[] PROPERTIES = new KProperty[] {Reflection.mutableProperty1(new MutablePropertyReference1Impl(CommMuxDestinationOnlyMsg.class, "payloadType", "getPayloadType()S", 0))};
    private final ReadWriteProperty payloadTypeDelegate = Delegates.INSTANCE.notNull();

    public CommMuxDestinationOnlyMsg(int act) {
        super(act);
    }

    public final short getPayloadType() {
        return ((Number) payloadTypeDelegate.getValue(this, PROPERTIES[0])).shortValue();
    }

    public final void setPayloadType(short payloadType) {
        payloadTypeDelegate.setValue(this, PROPERTIES[0], payloadType);
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        this.setPayloadType(buffer.readCompactShort());
        this.setDestination(buffer.readString());
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        buffer.writeShortValue(this.getPayloadType());
        buffer.writeString(this.getDestination());
        return true;
    }

    @Override
    public String toString() {
        return "CommMuxDestinationOnly(destination='" + this.getDestination() + "'})";
    }
}
