/*
 * Evaluates a whitespace-separated postfix boolean expression such as "a b AND c OR". Each token
 * is looked up first in the AND/OR operator table and then in the caller's operand map. Operands
 * are pushed onto a deque used as a stack. An operator pops two values, applies its lambda, which
 * runs through delegateAnd or delegateOr to the private and2 or or2, and pushes the result.
 * Exactly one value must remain at the end.
 */
package app.util2;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.collections.ArrayDeque;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class BooleanExpressionEvaluator {
    public static final BooleanExpressionEvaluator INSTANCE = new BooleanExpressionEvaluator();

    private BooleanExpressionEvaluator() {
    }

    private static final Map<String, Function2<Boolean, Boolean, Boolean>> OPERATORS = MapsKt.mapOf(
            TuplesKt.to("AND", (Function2<Boolean, Boolean, Boolean>) (left, right) -> delegateAnd(INSTANCE, left, right)),
            TuplesKt.to("OR", (Function2<Boolean, Boolean, Boolean>) (left, right) -> delegateOr(INSTANCE, left, right))
    );

    public static boolean evaluate(final String expression, final Map<String, Boolean> operands) {
        ArrayDeque stack = new ArrayDeque<>();
        int index = 0;
        // Trims the text, then splits on runs of whitespace, so "a  b\tAND" yields three tokens.
        // The running index is used only for error messages and the overflow guard.
        for (Object variableName : (new Regex("\\s+")).split((CharSequence) StringsKt.trim((CharSequence) expression).toString(), 0)) {
            int tokenIndex = index++;
            if (tokenIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            String operatorOrOperand = (String) variableName;
            Function2<Boolean, Boolean, Boolean> operator = OPERATORS.get(operatorOrOperand);
            Boolean operand = operands.get(operatorOrOperand);
            // A token that is both an operator and an operand key, such as an operand named "AND",
            // is rejected rather than resolved either way.
            if (operator != null && operand != null) {
                throw new IllegalArgumentException("ambiguous token '" + operatorOrOperand + "' could be either operator or operand");
            }
            if (operator != null) {
                if (stack.size() < 2) {
                    throw new IllegalStateException("stack has size " + stack.size() + " when applying operator '" + operatorOrOperand + "' at token index " + tokenIndex);
                }
                // The front of the deque is the top of the stack, so operand1 is the newer value,
                // and passing operand2 first keeps the left operand on the left. For "a b AND"
                // with a=true and b=false: operand1=false, operand2=true, result false.
                boolean operand1 = (Boolean) stack.removeFirst();
                boolean operand2 = (Boolean) stack.removeFirst();
                boolean result = operator.invoke(operand2, operand1);
                stack.addFirst(result);
            } else if (operand != null) {
                stack.addFirst(operand);
            } else {
                throw new IllegalArgumentException("unrecognized token '" + operatorOrOperand + "' at token index " + tokenIndex);
            }
        }

        // Fails both when no value is left and when several are left, as in "a b" with no
        // operator.
        if (stack.size() != 1) {
            throw new IllegalStateException("stack has size " + stack.size() + " after all operations have been applied");
        }
        return (boolean) stack.first();
    }

    public static boolean delegateAnd(BooleanExpressionEvaluator booleanExpressionEvaluator, boolean a, boolean b) {
        return booleanExpressionEvaluator.and2(a, b);
    }

    public static boolean delegateOr(BooleanExpressionEvaluator booleanExpressionEvaluator, boolean a, boolean b) {
        return booleanExpressionEvaluator.or2(a, b);
    }

    private boolean and2(boolean a, boolean b) {
        return a && b;
    }

    private boolean or2(boolean a, boolean b) {
        return a || b;
    }
}
