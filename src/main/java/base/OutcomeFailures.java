/*
 * Static factory for failed outcomes: create boxes the throwable in a Failure, which callers tell
 * apart from a value by its type.
 */
package base;

import java.io.Serializable;

public final class OutcomeFailures {

    private OutcomeFailures() {
    }

    /**
     * Wraps exception as a failed outcome.
     */
    public static Object create(Throwable exception) {
        return new Failure(exception);
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        /**
         * Package-private, so code outside this package can make a Failure only through create.
         */
        Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }
}
