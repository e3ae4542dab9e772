package com.google.play.enterprise.proto;

import java.util.List;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Dpc$Policy extends GeneratedMessageLite<Dpc$Policy, Dpc$Policy.Builder> implements MessageLiteOrBuilder {
    private static volatile Parser<Dpc$Policy> PARSER;
    private static final Dpc$Policy DEFAULT_INSTANCE = new Dpc$Policy();
    private int bitField0_;
    private byte memoizedIsInitialized = (byte) 2;
    private int productAvailabilityPolicy_;
    private Internal.ProtobufList<ProductPolicy> productPolicy_ = GeneratedMessageLite.emptyProtobufList();

    public static final class Builder extends GeneratedMessageLite.Builder<Dpc$Policy, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Dpc$Policy.defaultInstance());
        }

        public Builder addProductPolicy(ProductPolicy value) {
            copyOnWrite();
            Dpc$Policy.appendProductPolicy(this.instance, value);
            return this;
        }

        public Builder setProductAvailabilityPolicy(ProductAvailabilityPolicy value) {
            copyOnWrite();
            Dpc$Policy.assignProductAvailabilityPolicy(this.instance, value);
            return this;
        }
    }

    public static final class ProductPolicy extends GeneratedMessageLite<ProductPolicy, ProductPolicy.Builder> implements MessageLiteOrBuilder {
        private static volatile Parser<ProductPolicy> PARSER;
        private static final ProductPolicy DEFAULT_INSTANCE = new ProductPolicy();
        private int bitField0_;
        private byte memoizedIsInitialized = (byte) 2;
        private int productAvailability_;
        private Dpc$ProductId productionId_;

        public static final class Builder extends GeneratedMessageLite.Builder<ProductPolicy, Builder> implements MessageLiteOrBuilder {
            private Builder() {
                super(ProductPolicy.defaultInstance());
            }

            public Builder setProductionId(Dpc$ProductId value) {
                copyOnWrite();
                ProductPolicy.assignProductionId(this.instance, value);
                return this;
            }

            public Builder setProductAvailability(ProductAvailability value) {
                copyOnWrite();
                ProductPolicy.assignProductAvailability(this.instance, value);
                return this;
            }
        }

        public enum ProductAvailability implements Internal.EnumLite {
            PRODUCT_AVAILABILITY_UNSPECIFIED(0),
            AVAILABLE(1),
            BLOCKED(2);
            
            public static final int AVAILABLE_VALUE = 1;
            public static final int BLOCKED_VALUE = 2;
            public static final int PRODUCT_AVAILABILITY_UNSPECIFIED_VALUE = 0;
            private static final Internal.EnumLiteMap<ProductAvailability> internalValueMap = new Internal.EnumLiteMap<ProductAvailability>() {
                @Override
                public ProductAvailability findValueByNumber(int number) {
                    return ProductAvailability.forNumber(number);
                }
            };
            private final int value;

            private static final class ProductAvailabilityVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ProductAvailabilityVerifier();

                private ProductAvailabilityVerifier() {
                }

                @Override
                public boolean isInRange(int number) {
                    return ProductAvailability.forNumber(number) != null;
                }
            }

            @Deprecated
            public static ProductAvailability valueOf(int value) {
                return forNumber(value);
            }

            public static ProductAvailability forNumber(int value) {
                switch (value) {
                    case 0:
                        return PRODUCT_AVAILABILITY_UNSPECIFIED;
                    case 1:
                        return AVAILABLE;
                    case 2:
                        return BLOCKED;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<ProductAvailability> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return ProductAvailabilityVerifier.INSTANCE;
            }

            private ProductAvailability(int value) {
                this.value = value;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(ProductPolicy.class, DEFAULT_INSTANCE);
        }

        private ProductPolicy() {
        }

        static void assignProductAvailability(ProductPolicy instance, ProductAvailability value) {
            instance.setProductAvailability(value);
        }

        static void assignProductionId(ProductPolicy instance, Dpc$ProductId value) {
            instance.setProductionId(value);
        }

        static ProductPolicy defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            Builder builder = (Builder) DEFAULT_INSTANCE.createBuilder();
            return builder;
        }

        private void setProductAvailability(ProductAvailability value) {
            this.productAvailability_ = value.getNumber();
            this.bitField0_ |= 2;
        }

        private void setProductionId(Dpc$ProductId value) {
            value.getClass();
            this.productionId_ = value;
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
                    return new ProductPolicy();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"bitField0_", "productionId_", "productAvailability_", ProductAvailability.internalGetVerifier()};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\b\u0002\u0000\u0000\u0001\u0001\u1409\u0000\b\u180c\u0001", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<ProductPolicy> parser = PARSER;
                    if (parser == null) {
                        synchronized (ProductPolicy.class) {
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

        public ProductAvailability getProductAvailability() {
            ProductAvailability result = ProductAvailability.forNumber(this.productAvailability_);
            return result == null ? ProductAvailability.PRODUCT_AVAILABILITY_UNSPECIFIED : result;
        }

        public Dpc$ProductId getProductionId() {
            Dpc$ProductId productId = this.productionId_;
            return productId == null ? Dpc$ProductId.getDefaultInstance() : productId;
        }
    }

    public enum ProductAvailabilityPolicy implements Internal.EnumLite {
        PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED(0),
        ALLOWLIST(1),
        BLOCKLIST(3);
        
        public static final int ALLOWLIST_VALUE = 1;
        public static final int BLOCKLIST_VALUE = 3;
        public static final int PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED_VALUE = 0;
        private static final Internal.EnumLiteMap<ProductAvailabilityPolicy> internalValueMap = new Internal.EnumLiteMap<ProductAvailabilityPolicy>() {
            @Override
            public ProductAvailabilityPolicy findValueByNumber(int number) {
                return ProductAvailabilityPolicy.forNumber(number);
            }
        };
        private final int value;

        private static final class ProductAvailabilityPolicyVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new ProductAvailabilityPolicyVerifier();

            private ProductAvailabilityPolicyVerifier() {
            }

            @Override
            public boolean isInRange(int number) {
                return ProductAvailabilityPolicy.forNumber(number) != null;
            }
        }

        @Deprecated
        public static ProductAvailabilityPolicy valueOf(int value) {
            return forNumber(value);
        }

        public static ProductAvailabilityPolicy forNumber(int value) {
            if (value == 0) {
                return PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED;
            }
            if (value == 1) {
                return ALLOWLIST;
            }
            return value != 3 ? null : BLOCKLIST;
        }

        public static Internal.EnumLiteMap<ProductAvailabilityPolicy> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return ProductAvailabilityPolicyVerifier.INSTANCE;
        }

        private ProductAvailabilityPolicy(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Dpc$Policy.class, DEFAULT_INSTANCE);
    }

    private Dpc$Policy() {
    }

    static void appendProductPolicy(Dpc$Policy instance, ProductPolicy value) {
        instance.addProductPolicy(value);
    }

    static void assignProductAvailabilityPolicy(Dpc$Policy instance, ProductAvailabilityPolicy value) {
        instance.setProductAvailabilityPolicy(value);
    }

    private void addProductPolicy(ProductPolicy value) {
        value.getClass();
        ensureProductPolicyIsMutable();
        this.productPolicy_.add(value);
    }

    static Dpc$Policy defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void ensureProductPolicyIsMutable() {
        Internal.ProtobufList<ProductPolicy> tmp = this.productPolicy_;
        if (!tmp.isModifiable()) {
            this.productPolicy_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static Dpc$Policy getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        Builder builder = (Builder) DEFAULT_INSTANCE.createBuilder();
        return builder;
    }

    private void setProductAvailabilityPolicy(ProductAvailabilityPolicy value) {
        this.productAvailabilityPolicy_ = value.getNumber();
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
                return new Dpc$Policy();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"bitField0_", "productAvailabilityPolicy_", ProductAvailabilityPolicy.internalGetVerifier(), "productPolicy_", ProductPolicy.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0002\u0003\u0002\u0000\u0001\u0001\u0002\u180c\u0000\u0003\u041b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Dpc$Policy> parser = PARSER;
                if (parser == null) {
                    synchronized (Dpc$Policy.class) {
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

    public ProductAvailabilityPolicy getProductAvailabilityPolicy() {
        ProductAvailabilityPolicy result = ProductAvailabilityPolicy.forNumber(this.productAvailabilityPolicy_);
        return result == null ? ProductAvailabilityPolicy.PRODUCT_AVAILABILITY_POLICY_UNSPECIFIED : result;
    }

    public List<ProductPolicy> getProductPolicyList() {
        return this.productPolicy_;
    }
}
