/*
 * Adds an execution context and a cached intercepted wrapper to BaseContinuation, and takes the
 * completion's context when no context is given.
 */
package app.coroutine;

import async.ExecutionContext;
import async.Interceptor;
import async.Resumable;
import runtime.NullChecks;

public abstract class ContextContinuation extends BaseContinuation {

    private final ExecutionContext context;

    /**
     * Filled lazily by intercepted(). Because it is transient, a deserialized instance starts with
     * null and intercepts again. After releaseIntercepted it holds CompletedMarker.INSTANCE, which
     * is non-null, so intercepted() does not ask the interceptor again.
     */
    private transient Resumable<Object> intercepted;

    public ContextContinuation(Resumable<Object> completion, ExecutionContext context) {
        super(completion);
        this.context = context;
    }

    public ContextContinuation(Resumable<Object> completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public ExecutionContext getContext() {
        ExecutionContext nonNullResult = context;
        NullChecks.checkNotNull(nonNullResult);
        return nonNullResult;
    }

    @Override
    protected void releaseIntercepted() {
        Resumable<Object> intercepted = this.intercepted;
        // Only a wrapper produced by the interceptor is released. Null means the frame was never
        // intercepted, and this means there was no interceptor, so neither has anything to
        // release.
        if (intercepted != null && intercepted != this) {
            ExecutionContext.Entry element = getContext().get(Interceptor.KEY);
            NullChecks.checkNotNull(element);
            ((Interceptor) element).release(intercepted);
        }
        this.intercepted = CompletedMarker.INSTANCE;
    }

    public final Resumable<Object> intercepted() {
        Resumable cached = this.intercepted;
        if (cached == null) {
            Interceptor continuationInterceptor = getContext().get(Interceptor.KEY);
            if (continuationInterceptor == null || (cached = continuationInterceptor.intercept(this)) == null) {
                cached = this;
            }
            this.intercepted = cached;
        }
        return cached;
    }


}
