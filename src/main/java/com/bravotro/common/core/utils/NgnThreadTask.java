package com.bravotro.common.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs SimpleTask work on a CPU-sized or a cached pool and hands the result to the task's
 * callbacks on the main thread.
 */
public final class NgnThreadTask {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final ExecutorService CPU_POOL =
            Executors.newFixedThreadPool(CPU_COUNT + 1, new NamedFactory("ngn-cpu"));
    private static final ExecutorService CACHED_POOL =
            Executors.newCachedThreadPool(new NamedFactory("ngn-cached"));
    // Only times the delayed and repeating tasks; the work itself runs on the pool asked for.
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(new NamedFactory("ngn-timer"));

    private NgnThreadTask() {
    }

    public static <T> void executeByCpu(SimpleTask<T> task) {
        execute(CPU_POOL, task, 0, 0, null);
    }

    public static <T> void executeByCached(SimpleTask<T> task) {
        execute(CACHED_POOL, task, 0, 0, null);
    }

    public static <T> void executeByCpuWithDelay(SimpleTask<T> task, long delay, TimeUnit unit) {
        execute(CPU_POOL, task, delay, 0, unit);
    }

    public static <T> void executeByCachedWithDelay(SimpleTask<T> task, long delay, TimeUnit unit) {
        execute(CACHED_POOL, task, delay, 0, unit);
    }

    /**
     * Runs the task now and then every period until it is cancelled; a failing run is reported
     * through onFail and the next run still comes.
     */
    public static <T> void executeByCachedAtFixRate(SimpleTask<T> task, long period, TimeUnit unit) {
        execute(CACHED_POOL, task, 0, period, unit);
    }

    /**
     * Stops a task that is waiting, repeating or running (its thread is interrupted) and calls its
     * onCancel; a task that already ended is left as it is.
     */
    public static void cancel(SimpleTask<?> task) {
        if (task == null) {
            return;
        }
        Future<?> future;
        Thread runner;
        synchronized (task) {
            if (task.state != SimpleTask.NEW && task.state != SimpleTask.RUNNING) {
                return;
            }
            task.state = SimpleTask.CANCELLED;
            future = task.future;
            task.future = null;
            runner = task.runner;
        }
        if (future != null) {
            future.cancel(false);
        }
        if (runner != null) {
            runner.interrupt();
        }
        MAIN_HANDLER.post(task::onCancel);
    }

    public static void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void executeOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Scheduling a task again (after it ended or was cancelled) replaces its earlier run.
     */
    private static <T> void execute(final ExecutorService pool, final SimpleTask<T> task,
                                    long delay, long period, TimeUnit unit) {
        Future<?> old;
        synchronized (task) {
            old = task.future;
            task.state = SimpleTask.NEW;
            task.repeating = period > 0;
            final int generation = ++task.generation;
            Runnable submit = () -> pool.execute(() -> task.run(generation));
            if (period > 0) {
                task.future = SCHEDULER.scheduleAtFixedRate(submit, delay, period, unit);
            } else if (delay > 0) {
                task.future = SCHEDULER.schedule(submit, delay, unit);
            } else {
                task.future = pool.submit(() -> task.run(generation));
            }
        }
        if (old != null) {
            old.cancel(false);
        }
    }

    public abstract static class SimpleTask<T> {

        public static final int NEW = 0;
        public static final int RUNNING = 1;
        public static final int COMPLETED = 2;
        public static final int FAILED = 3;
        public static final int CANCELLED = 4;

        /** NEW until the work starts; a caller may set it back to NEW. */
        public volatile int state = NEW;

        private Future<?> future;
        private boolean repeating;
        private int generation;
        private Thread runner;

        public abstract T doInBackground() throws Throwable;

        public void onSuccess(T result) {
        }

        public void onFail(Throwable t) {
        }

        public void onCancel() {
        }

        private void run(int myGeneration) {
            synchronized (this) {
                if (myGeneration != generation || state == CANCELLED) {
                    return;
                }
                state = RUNNING;
                runner = Thread.currentThread();
            }
            T result;
            try {
                result = doInBackground();
            } catch (Throwable t) {
                if (finish(myGeneration, FAILED)) {
                    MAIN_HANDLER.post(() -> onFail(t));
                }
                return;
            }
            if (finish(myGeneration, COMPLETED)) {
                MAIN_HANDLER.post(() -> onSuccess(result));
            }
        }

        /** False when the run was cancelled or replaced meanwhile: then nothing is delivered. */
        private synchronized boolean finish(int myGeneration, int endState) {
            runner = null;
            Thread.interrupted();
            if (myGeneration != generation || state == CANCELLED) {
                return false;
            }
            state = repeating ? RUNNING : endState;
            return true;
        }
    }

    private static final class NamedFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
