/*
 * Holds shared executors; IMMEDIATE runs each task on the calling thread.
 */
package tasks;

import support.InlineExecutor;

public final class DefaultExecutors {
    public static final InlineExecutor IMMEDIATE = new InlineExecutor();

    private DefaultExecutors() {
    }
}
