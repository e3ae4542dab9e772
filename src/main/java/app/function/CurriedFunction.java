package app.function;

/**
 * A base class for curried functions.
 * 
 * <p>
 * Example implementation of the function "power" to be used in curry function:
 * 
 * <pre>
 * {@code 
 *   CurriedFunction<Integer, Integer, Integer> power = new CurriedFunction<Integer, Integer, Integer>() {
 *       public Integer apply(Integer a1, Integer a2) {
 *           return (int) Math.pow(a2, a1);
 *       }
 *   };
 * }
 * </pre>
 *
 * @param <R>
 *            the result type of the function
 * @param <P1>
 *            the type of the first parameter
 * @param <P2>
 *            the type of the second parameter
 */
public abstract class CurriedFunction<R, P1, P2> {

    /*
     * Performs the function with first parameter already set.
     */
    public Function1<R, P2> partial(final P1 v) {
        // The returned function keeps v, so every invoke calls apply with v as the first argument
        // and the given value as the second.
        return new Function1<R, P2>() {
            public R invoke(P2 arg) {
                return apply(v, arg);
            }
        };
    }

    /*
     * Performs currying on this function.
     */
    public Function1<Function1<R, P2>, P1> curry() {
        return new Function1<Function1<R, P2>, P1>() {
            public Function1<R, P2> invoke(final P1 arg1) {
                // Each call with arg1 builds a new one-argument function, so
                // curry().invoke(a).invoke(b) gives the same result as apply(a, b).
                return new Function1<R, P2>() {
                    public R invoke(P2 arg2) {
                        return apply(arg1, arg2);
                    }
                };
            }
        };
    }

    /*
     * Performs subclass specific function.
     */
    public abstract R apply(P1 param1, P2 param2);

}
