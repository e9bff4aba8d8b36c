/*
 * KEY is one anonymous instance shared by all lookups, so get(KEY) returns an Interceptor without
 * a cast.
 */
package async;

/**
 * Context entry that wraps a continuation (for example to resume it on another thread) and is
 * told when the wrapper is no longer used.
 */
public interface Interceptor extends ExecutionContext.Entry {

    ExecutionContext.Key<Interceptor> KEY = new ExecutionContext.Key<Interceptor>() {
    };

    <T> Resumable<T> intercept(Resumable<T> continuation);

    void release(Resumable<?> continuation);
}
