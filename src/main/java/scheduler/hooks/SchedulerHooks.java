/*
 * Resolves Scheduler instances through two optional, globally shared handlers. With no handler
 * installed, initSchedulerOrDirect simply calls the supplied Callable and onScheduled returns its
 * argument unchanged; otherwise the handler's output is used. Null inputs and null Callable
 * results raise NullPointerException, and any Throwable from a handler or Callable is passed
 * through ExceptionHelper.propagate.
 */
package scheduler.hooks;

import app.callback2.Scheduler;

import util.ExceptionHelper;

import function.Function;

import java.util.concurrent.Callable;

public abstract class SchedulerHooks {
    private static volatile Function<Callable<Scheduler>, Scheduler> initHandler;
    private static volatile Function<Scheduler, Scheduler> scheduleHandler;

    /**
     * Turns any handler failure, checked exceptions included, into the exception returned by
     * ExceptionHelper.propagate, which is then thrown.
     */
    static Object applyHandler(Function function, Object obj) {
        try {
            return function.apply(obj);
        } catch (Throwable th) {
            throw ExceptionHelper.propagate(th);
        }
    }

    static Scheduler applyScheduleHandler(Function function, Callable callable) {
        Scheduler scheduler = (Scheduler) applyHandler(function, callable);
        if (scheduler != null) {
            return scheduler;
        }
        throw new NullPointerException("Scheduler Callable returned null");
    }

    static Scheduler callDirect(Callable callable) {
        try {
            // The null check sits inside the try, so its NullPointerException is also routed
            // through propagate.
            Scheduler scheduler = (Scheduler) callable.call();
            if (scheduler != null) {
                return scheduler;
            }
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable th) {
            throw ExceptionHelper.propagate(th);
        }
    }

    public static Scheduler initSchedulerOrDirect(Callable callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Reading the volatile field once into a local keeps the null check and the call on the
        // same handler even if the field changes meanwhile.
        Function<Callable<Scheduler>, Scheduler> function = initHandler;
        return function == null ? callDirect(callable) : applyScheduleHandler(function, callable);
    }

    public static Scheduler onScheduled(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> function = scheduleHandler;
        return function == null ? scheduler : (Scheduler) applyHandler(function, scheduler);
    }
}
