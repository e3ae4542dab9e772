package com.google.play.enterprise.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Dpc$ConsistencyToken extends GeneratedMessageLite<Dpc$ConsistencyToken, Dpc$ConsistencyToken.Builder> implements MessageLiteOrBuilder {
    private static volatile Parser<Dpc$ConsistencyToken> PARSER;
    private static final Dpc$ConsistencyToken DEFAULT_INSTANCE = new Dpc$ConsistencyToken();
    private int bitField0_;
    private Dpc$Policy deviceLocalPolicy_;
    private byte memoizedIsInitialized = (byte) 2;

    public static final class Builder extends GeneratedMessageLite.Builder<Dpc$ConsistencyToken, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Dpc$ConsistencyToken.defaultInstance());
        }

        public Builder setDeviceLocalPolicy(Dpc$Policy value) {
            copyOnWrite();
            Dpc$ConsistencyToken.assignDeviceLocalPolicy(this.instance, value);
            return this;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Dpc$ConsistencyToken.class, DEFAULT_INSTANCE);
    }

    private Dpc$ConsistencyToken() {
    }

    static void assignDeviceLocalPolicy(Dpc$ConsistencyToken instance, Dpc$Policy value) {
        instance.setDeviceLocalPolicy(value);
    }

    static Dpc$ConsistencyToken defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        Builder builder = (Builder) DEFAULT_INSTANCE.createBuilder();
        return builder;
    }

    public static Dpc$ConsistencyToken parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    private void setDeviceLocalPolicy(Dpc$Policy value) {
        value.getClass();
        this.deviceLocalPolicy_ = value;
        this.bitField0_ |= 1;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf(this.memoizedIsInitialized);
            case SET_MEMOIZED_IS_INITIALIZED:
                this.memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new Dpc$ConsistencyToken();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"bitField0_", "deviceLocalPolicy_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0004\u0004\u0001\u0000\u0000\u0001\u0004\u1409\u0000", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Dpc$ConsistencyToken> parser = PARSER;
                if (parser == null) {
                    synchronized (Dpc$ConsistencyToken.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case NEW_BUILDER:
                return new Builder();
            default:
                throw null;
        }
    }

    public Dpc$Policy getDeviceLocalPolicy() {
        Dpc$Policy policy = this.deviceLocalPolicy_;
        return policy == null ? Dpc$Policy.getDefaultInstance() : policy;
    }
}
