/*
 * Has no instances. of returns its argument unchanged, so a successful outcome is the value itself
 * with no wrapper.
 */
package base;

/**
 * An outcome is passed around as a plain Object: the value itself on success, or an
 * OutcomeFailures.Failure.
 */
public final class Outcome {

    public static final Companion Companion = new Companion();

    private Outcome() {
    }

    public static Object of(Object value) {
        return value;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
