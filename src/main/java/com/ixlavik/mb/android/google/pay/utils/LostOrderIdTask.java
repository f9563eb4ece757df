/*
 * Runs one piece of work on a background thread and hands its progress and result back through a
 * shared Handler, like Android's AsyncTask. executeOnExecutor moves the task from PENDING to
 * RUNNING and calls onPreExecute on the caller's thread. It then submits a FutureTask whose
 * Callable runs doInBackground at background priority. The result reaches finish as handler
 * message 1, and finish calls onPostExecute or onCancelled before marking the task FINISHED.
 * Progress goes as message 2 to onProgressUpdate. Executors and the handler are static, so every
 * instance shares them.
 */
package com.ixlavik.mb.android.google.pay.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixlavik.mb.android.common.base.ProguardMethod;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class LostOrderIdTask<Params, Progress, Result> implements ProguardMethod {
    private static final String LOG_TAG = "AsyncTask";
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public final Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + this.threadNumber.getAndIncrement());
        }
    };
    /**
     * The queue holds 10 tasks. The pool keeps 5 threads, queues the next 10 tasks, then adds
     * threads up to 128. Once both are full, DiscardOldestPolicy drops the oldest queued task
     * without notice. Threads beyond the core 5 exit after 1 second idle.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory,new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Either choice runs submitted tasks one at a time, in order.
     */
    public static final Executor SERIAL_EXECUTOR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new SerialExecutor()
            : Executors.newSingleThreadExecutor(sThreadFactory);
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * loads this class; all callbacks run on that thread.
     */
    private static final InternalHandler sHandler = new InternalHandler();
    private static volatile Executor sDefaultExecutor;
    private final WorkerRunnable<Params, Result> mWorker;
    private final FutureTask<Result> mFuture;
    /**
     * Volatile because the caller's thread reads it while finish writes it on the handler thread.
     */
    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set when the Callable starts, so done() can tell whether call() already posted the result.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    static {
        sDefaultExecutor = SERIAL_EXECUTOR;
    }

    public LostOrderIdTask() {
        this.mWorker = new WorkerRunnable<Params, Result>() {
            public final Result call() throws Exception {
                LostOrderIdTask.this.mTaskInvoked.set(true);
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // params is read here on the worker thread, so executeOnExecutor must assign it
                // before submitting. postResult returns its argument, so get() sees the same
                // value.
                return postResult(doInBackground(params));
            }
        };
        mFuture = new FutureTask<Result>(mWorker) {
            protected final void done() {
                try {
                    // done() runs after the future completes, fails or is cancelled, so get() here
                    // does not block.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // If doInBackground throws, no result message is posted, so finish is not
                    // called and the status stays RUNNING.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // A task cancelled before call() started posts null here, so finish still runs
                    // and reaches onCancelled(null).
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    /**
     * Creates a looper for the calling thread only if it has none; preparing a second one on the
     * same thread would throw.
     */
    public static void init() {
        sHandler.getLooper();
        // A thread that already has a looper, such as the main thread, must not prepare another.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        // Message 1 carries the result, wrapped as a one-element array, to InternalHandler.
        sHandler.obtainMessage(1,
                new TaskResult(this, new Object[]{result})).sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract Result doInBackground(Params... paramsArr);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling the future, so finish chooses onCancelled and
        // publishProgress stops sending updates.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public final LostOrderIdTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final LostOrderIdTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // A task runs only once: RUNNING and FINISHED both throw, and only PENDING falls through.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        // Status is set before onPreExecute, and params before exec.execute, because the worker
        // may start at once.
        mStatus = Status.RUNNING;
        onPreExecute();
        mWorker.params = params;
        exec.execute(mFuture);
        return this;
    }

    /**
     * Runs a plain Runnable on the default executor with none of the task callbacks.
     */
    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    /**
     * Message 2 carries the progress values to onProgressUpdate; nothing is sent once cancel has
     * been called.
     */
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            sHandler.obtainMessage(2,
                    new TaskResult(this, values)).sendToTarget();
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }

        // Set after the callback, so getStatus() returns RUNNING while onPostExecute or
        // onCancelled runs.
        mStatus = Status.FINISHED;
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED;

        private static Status fromName(String s) {
            return Enum.valueOf(Status.class, s);
        }

        /**
         * Returns a new array on each call, so changing it does not affect later calls.
         */
        public static Status[] copyValues() {
            Status[] statusArr = values();
            int arrayLength = statusArr.length;
            Status[] copy = new Status[arrayLength];
            System.arraycopy(statusArr, 0, copy, 0, arrayLength);
            return copy;
        }
    }

    /**
     * Each runnable is wrapped so that when it ends, even by throwing, scheduleNext passes the
     * next queued one to THREAD_POOL_EXECUTOR. Only one task from this queue runs at a time.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks;
        Runnable active;

        private SerialExecutor() {
            tasks = new ArrayDeque();
        }

        public final synchronized void execute(final Runnable r) {
            this.tasks.offer(new Runnable() {
                public final void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the finishing task's scheduleNext picks
            // this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        protected final synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    private static final class TaskResult<Data> {
        final LostOrderIdTask task;
        final Data[] data;

        TaskResult(LostOrderIdTask task1, Data... dataArr) {
            task = task1;
            data = dataArr;
        }
    }

    private static final class InternalHandler extends Handler {
        private InternalHandler() {
        }

        public final void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    // data[0] is the single result that postResult wrapped.
                    result.task.finish(result.data[0]);
                    return;
                case 2:
                    // data is the whole varargs array passed to publishProgress.
                    result.task.onProgressUpdate(result.data);
                    return;
            }
        }
    }

    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] params;
    }
}
