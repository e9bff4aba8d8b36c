/*
 * Continuation for a suspendable lambda that reports the fixed arity given at construction.
 */
package app.coroutine;

import async.Resumable;
import runtime.FunctionWithArity;
import runtime.LambdaRenderer;
import runtime.NullChecks;

/**
 * Base for suspendable lambdas with a fixed arity.
 */
public abstract class LambdaContinuation extends ContextContinuation implements FunctionWithArity<Object> {
    private final int arity;

    public LambdaContinuation(int arity, Resumable<Object> completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String s;
        // Without a completion the object is an unbound lambda, so it prints as rendered lambda
        // text. Once bound to a caller, it prints in the base "Continuation at" form.
        if (getCompletion() == null) {
            s = LambdaRenderer.render(this);
            NullChecks.checkExpressionNotNull(s, "renderLambdaToString(this)");
        } else {
            s = super.toString();
        }
        return s;
    }

}
