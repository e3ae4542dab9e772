/*
 * Immutable two- and three-value holders compared by value. Each one has positional accessors,
 * getters and a copy method that builds a new tuple. A static copyWithDefaults helper picks each
 * field either from the existing tuple or from an argument, according to a bit mask. equals and
 * hashCode compare fields with null-aware equality, so tuples holding equal values, nulls
 * included, are equal and hash the same.
 */
package app.util3;

import kotlin.jvm.internal.Intrinsics;

public final class Tuples {

    public static final class Tuple2<A, B> {
        private final A first;
        private final B second;

        public Tuple2(A first, B second) {
            this.first = first;
            this.second = second;
        }

        public final A component1() {
            return this.first;
        }

        public final B component2() {
            return this.second;
        }

        /**
         * Bit 1 keeps the tuple's first and bit 2 keeps its second; a clear bit takes the argument
         * instead. With mask 2, first comes from the argument and second is kept from the tuple.
         */
        public static Tuple2 copyWithDefaults(Tuple2 tuple, Object first, Object second, int mask, Object marker) {
            return tuple.copy((mask & 1) != 0 ? tuple.first : first, (mask & 2) != 0 ? tuple.second : second);
        }

        public final Tuple2<A, B> copy(A first, B second) {
            return new Tuple2<>(first, second);
        }

        public final A getFirst() {
            return first;
        }

        public final B getSecond() {
            return second;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // Only another Tuple2 can be equal; a Tuple3 with the same first two values is not.
            if (!(object instanceof Tuple2)) {
                return false;
            }
            Tuple2<?, ?> tuple2 = (Tuple2<?, ?>) object;
            if (!Intrinsics.areEqual(this.first, tuple2.first)) {
                return false;
            }
            return Intrinsics.areEqual(this.second, tuple2.second);
        }

        @Override
        public int hashCode() {
            // Null fields hash as 0. With field hashes 1 and 2 the result is 1*31+2 = 33.
            int hashA = this.first == null ? 0 : this.first.hashCode();
            int hashB = this.second == null ? 0 : this.second.hashCode();
            return hashA * 31 + hashB;
        }

        @Override
        public String toString() {
            // The labels a and b stand for the first and second fields.
            return "Tuple2(a=" + this.first + ", b=" + this.second + ")";
        }
    }

    public static final class Tuple3<A, B, C> {
        private final A first;
        private final B second;
        private final C third;

        public Tuple3(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public final A component1() {
            return this.first;
        }

        public final B component2() {
            return this.second;
        }

        public final C component3() {
            return this.third;
        }

        /**
         * Same mask rule with a third bit, where 4 keeps third. Mask 5 keeps first and third and
         * takes second from the argument.
         */
        public static Tuple3 copyWithDefaults(Tuple3 tuple, Object object, Object object2, Object object3, int mask, Object marker) {
            return tuple.copy((mask & 1) != 0 ? tuple.first : object, (mask & 2) != 0 ? tuple.second : object2, (mask & 4) != 0 ? tuple.third : object3);
        }

        public final Tuple3<A, B, C> copy(A first, B second, C third) {
            return new Tuple3<>(first, second, third);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // A Tuple2 is never equal to a Tuple3, even with matching leading values.
            if (!(object instanceof Tuple3)) {
                return false;
            }
            Tuple3<?, ?, ?> tuple3 = (Tuple3<?, ?, ?>) object;
            if (!Intrinsics.areEqual(this.first, tuple3.first)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.second, tuple3.second)) {
                return false;
            }
            return Intrinsics.areEqual(this.third, tuple3.third);
        }

        public final A getFirst() {
            return first;
        }

        public final B getSecond() {
            return second;
        }

        public final C getThird() {
            return third;
        }

        @Override
        public int hashCode() {
            // Fields fold from left to right with factor 31. Hashes 1, 2 and 3 give (1*31+2)*31+3
            // = 1026.
            int hashA = this.first == null ? 0 : this.first.hashCode();
            int hashB = this.second == null ? 0 : this.second.hashCode();
            int hashC = this.third == null ? 0 : this.third.hashCode();
            return (hashA * 31 + hashB) * 31 + hashC;
        }

        @Override
        public String toString() {
            // The labels a, b and c stand for the first, second and third fields.
            return "Tuple3(a=" + this.first + ", b=" + this.second + ", c=" + this.third + ")";
        }
    }
}
