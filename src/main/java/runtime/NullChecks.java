/*
 * Static null guards that differ only in what they throw: a bare NullPointerException, an
 * IllegalStateException naming the expression, or a NullPointerException naming the parameter.
 */
package runtime;

public final class NullChecks {

    private NullChecks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) throw new IllegalStateException(expression + " must not be null");
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }
}
