package com.google.play.enterprise.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Dpc$ProductId extends GeneratedMessageLite<Dpc$ProductId, Dpc$ProductId.Builder> implements MessageLiteOrBuilder {
    private static volatile Parser<Dpc$ProductId> PARSER;
    private static final Dpc$ProductId DEFAULT_INSTANCE = new Dpc$ProductId();
    private int bitField0_;
    private int firstType_ = 1;
    private byte memoizedIsInitialized = (byte) 2;
    private String packageName_ = "";
    private int secondType_ = 3;

    public static final class Builder extends GeneratedMessageLite.Builder<Dpc$ProductId, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Dpc$ProductId.defaultInstance());
        }

        public Builder setFirstType(FirstType value) {
            copyOnWrite();
            Dpc$ProductId.assignFirstType(this.instance, value);
            return this;
        }

        public Builder setSecondType(SecondType value) {
            copyOnWrite();
            Dpc$ProductId.assignSecondType(this.instance, value);
            return this;
        }

        public Builder setPackageName(String value) {
            copyOnWrite();
            Dpc$ProductId.assignPackageName(this.instance, value);
            return this;
        }
    }

    public enum FirstType implements Internal.EnumLite {
        ANDROID_APP(1);
        
        public static final int ANDROID_APP_VALUE = 1;
        private static final Internal.EnumLiteMap<FirstType> internalValueMap = new Internal.EnumLiteMap<FirstType>() {
            @Override
            public FirstType findValueByNumber(int number) {
                return FirstType.forNumber(number);
            }
        };
        private final int value;

        private static final class FirstTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new FirstTypeVerifier();

            private FirstTypeVerifier() {
            }

            @Override
            public boolean isInRange(int number) {
                return FirstType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static FirstType valueOf(int value) {
            return forNumber(value);
        }

        public static FirstType forNumber(int value) {
            return value != 1 ? null : ANDROID_APP;
        }

        public static Internal.EnumLiteMap<FirstType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return FirstTypeVerifier.INSTANCE;
        }

        private FirstType(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }
    }

    public enum SecondType implements Internal.EnumLite {
        ANDROID_APPS(3);
        
        public static final int ANDROID_APPS_VALUE = 3;
        private static final Internal.EnumLiteMap<SecondType> internalValueMap = new Internal.EnumLiteMap<SecondType>() {
            @Override
            public SecondType findValueByNumber(int number) {
                return SecondType.forNumber(number);
            }
        };
        private final int value;

        private static final class SecondTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new SecondTypeVerifier();

            private SecondTypeVerifier() {
            }

            @Override
            public boolean isInRange(int number) {
                return SecondType.forNumber(number) != null;
            }
        }

        @Deprecated
        public static SecondType valueOf(int value) {
            return forNumber(value);
        }

        public static SecondType forNumber(int value) {
            return value != 3 ? null : ANDROID_APPS;
        }

        public static Internal.EnumLiteMap<SecondType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return SecondTypeVerifier.INSTANCE;
        }

        private SecondType(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Dpc$ProductId.class, DEFAULT_INSTANCE);
    }

    private Dpc$ProductId() {
    }

    static void assignFirstType(Dpc$ProductId instance, FirstType value) {
        instance.setFirstType(value);
    }

    static void assignPackageName(Dpc$ProductId instance, String value) {
        instance.setPackageName(value);
    }

    static void assignSecondType(Dpc$ProductId instance, SecondType value) {
        instance.setSecondType(value);
    }

    static Dpc$ProductId defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Dpc$ProductId getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        Builder builder = (Builder) DEFAULT_INSTANCE.createBuilder();
        return builder;
    }

    private void setFirstType(FirstType value) {
        this.firstType_ = value.getNumber();
        this.bitField0_ |= 2;
    }

    private void setPackageName(String value) {
        value.getClass();
        this.bitField0_ |= 1;
        this.packageName_ = value;
    }

    private void setSecondType(SecondType value) {
        this.secondType_ = value.getNumber();
        this.bitField0_ |= 4;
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
                return new Dpc$ProductId();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"bitField0_", "packageName_", "firstType_", FirstType.internalGetVerifier(), "secondType_", SecondType.internalGetVerifier()};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0003\u0001\u1508\u0000\u0002\u1d0c\u0001\u0003\u1d0c\u0002", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Dpc$ProductId> parser = PARSER;
                if (parser == null) {
                    synchronized (Dpc$ProductId.class) {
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

    public String getPackageName() {
        return this.packageName_;
    }
}
