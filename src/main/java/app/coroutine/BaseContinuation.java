/*
 * Base for a suspendable call frame that keeps the continuation to resume when the frame finishes.
 * resumeWith runs this frame's invokeSuspend and then walks up the completion chain in a loop,
 * feeding each frame's outcome to the next frame. This avoids nesting resumeWith calls. The loop
 * stops early when a frame suspends; otherwise it hands the last outcome to the first completion
 * that is not a BaseContinuation.
 */
package app.coroutine;

import java.io.Serializable;

import async.Resumable;
import base.NoValue;
import base.Outcome;
import base.OutcomeFailures;
import runtime.NullChecks;
import suspension.SuspendMarker;

/** base continuation class implementation */
public abstract class BaseContinuation implements Resumable<Object> , StackFrame, Serializable {

    private final Resumable<Object> completion;

    protected abstract Object invokeSuspend(Object result);

    public final Resumable<Object> getCompletion() {
        return completion;
    }

    public BaseContinuation(Resumable<Object> completion) {
        this.completion = completion;
    }

    @Override
    public StackFrame getCallerFrame() {
        return completion instanceof StackFrame ? (StackFrame) completion : null;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return StackTraceLookup.find(this);
    }

    public Resumable<NoValue> create(Object value, Resumable<?> completion) {
        NullChecks.checkParameterNotNull(completion, "completion");
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    @Override
    public final void resumeWith(Object result) {
        Resumable completion = this;
        Object outcome;
        // On each pass, a returned value becomes Outcome.of(value) and a thrown Throwable becomes
        // a failure outcome. The frame's intercepted wrapper is released before the loop moves up.
        // If a frame returns the SuspendMarker, the loop returns and the rest of the chain waits
        // until this frame is resumed again.
        do {
            ResumeProbes.onResumed(completion);
            BaseContinuation frame = (BaseContinuation) completion;
            completion = frame.completion;
            NullChecks.checkNotNull(completion);
            try {
                Object value = frame.invokeSuspend(result);
                if (value == SuspendMarker.get()) return;
                outcome = Outcome.of(value);
            } catch (Throwable th) {
                outcome = Outcome.of(OutcomeFailures.create(th));
            }
            frame.releaseIntercepted();
            result = outcome;
        } while (completion instanceof BaseContinuation);
        completion.resumeWith(result);
    }

    protected void releaseIntercepted() {
    }

    @Override
    public String toString() {
        Object obj = getStackTraceElement();
        if (obj == null) obj = getClass().getName();
        return "Continuation at " + obj;
    }


}
