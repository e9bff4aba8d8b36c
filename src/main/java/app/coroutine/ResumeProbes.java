/*
 * Static no-op hook; the private constructor keeps the class from being instantiated.
 */
package app.coroutine;

import async.Resumable;

/**
 * Debugging hook, called each time a frame is resumed. No debugger is attached, so it records
 * nothing.
 */
final class ResumeProbes {

    private ResumeProbes() {
    }

    static void onResumed(Resumable<?> frame) {
    }
}
