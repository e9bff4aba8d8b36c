/*
 * Builds a function-type string from the arity alone, so every parameter and the result print as
 * Object.
 */
package runtime;

public final class LambdaRenderer {

    private LambdaRenderer() {
    }

    /**
     * Renders a lambda as its function type; arity 2 gives "(Object, Object) -> Object".
     */
    public static String render(FunctionWithArity<?> lambda) {
        StringBuilder sb = new StringBuilder("(");
        // With arity 0 the loop never runs and the result is "() -> Object".
        for (int i = 0; i < lambda.getArity(); i++) {
            sb.append(i > 0 ? ", " : "").append("Object");
        }
        return sb.append(") -> Object").toString();
    }
}
