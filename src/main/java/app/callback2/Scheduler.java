package app.callback2;

/**
 * A scheduler as SchedulerHooks hands it out; its members come with their first callers.
 */
public abstract class Scheduler {
}
