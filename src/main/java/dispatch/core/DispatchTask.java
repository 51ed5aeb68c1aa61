/*
 * Wraps a Runnable as a scheduler Task carrying its submission time and task mode; running it just
 * runs the block, and toString shows the block's class, hex address, time and mode.
 */
package dispatch.core;

import coroutine.DebugStrings;

final class DispatchTask extends Task {
    public final Runnable runnable;

    public DispatchTask(Runnable block, long submissionTime, boolean taskMode) {
        super(submissionTime, taskMode);
        this.runnable = block;
    }

    @Override
    public void run() {
        this.runnable.run();
    }

    @Override
    public String toString() {
        return "Task[" + DebugStrings.getClassSimpleName(this.runnable) + '@' + DebugStrings.getHexAddress(this.runnable) + ", " + this.submissionTime + ", " + DispatcherDefaults.taskModeToString(this.taskMode) + ']';
    }
}
