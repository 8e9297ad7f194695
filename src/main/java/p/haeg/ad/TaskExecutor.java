/*
 * Process-wide entry point that forwards runnables and tasks to a single TaskQueue for immediate,
 * delayed, scheduled or main-thread execution. submit, submitWithCallback, scheduleFuture and
 * executeOnMain catch any exception or OutOfMemoryError, logging and reporting it instead of
 * throwing. execute, executeDelayed, schedule and scheduleWithCallback forward without that guard.
 */
package p.haeg.ad;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	/**
	 * Created lazily by getInstance with double-checked locking on instanceLock.
	 */
	public static TaskExecutor instance;
	public static final Object instanceLock = new Object();

	public final TaskQueue executor = new TaskQueue();

	public static TaskExecutor getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new TaskExecutor();
				}
			}
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public void executeDelayed(Runnable runnable, long delay) {
		executor.executeDelayed(runnable, delay);
	}

	/**
	 * A null task is ignored here, and the variants without a callback pass null for it.
	 */
	public <T> void submit(Task<T> task) {
		if (task == null) return;
		try {
			executor.submit(task, null, ExecutionType.BACKGROUND);
		} catch (Exception | OutOfMemoryError e) {
			ErrorLogger.log(e);
			ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
		}
	}

	public <T> void schedule(Task<T> task, long delay, TimeUnit timeUnit) {
		executor.schedule(task, null, delay, timeUnit, false, ExecutionType.BACKGROUND);
	}

	public <T> void submitWithCallback(Task<T> task, TaskCallback<T> callback) {
		try {
			executor.submit(task, callback, ExecutionType.BACKGROUND);
		} catch (Exception | OutOfMemoryError e) {
			ErrorLogger.log(e);
			ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
		}
	}

	public <T> void scheduleWithCallback(Task<T> task, TaskCallback<T> callback, long delay, TimeUnit timeUnit) {
		executor.schedule(task, callback, delay, timeUnit, false, ExecutionType.BACKGROUND);
	}

	/**
	 * Returns null when scheduling fails, so callers must check the result before using the
	 * future.
	 */
	public <T> ScheduledFuture<?> scheduleFuture(Task<T> task, long delay, TimeUnit timeUnit) {
		try {
			return executor.scheduleFuture(task, null, delay, timeUnit, ExecutionType.BACKGROUND);
		} catch (Exception | OutOfMemoryError e) {
			ErrorLogger.log(e);
			ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);

		}
		return null;
	}

	public TaskQueue getExecutor() {
		return executor;
	}

	/**
	 * Uses the queue's main-thread path with the MAIN execution type instead of BACKGROUND.
	 */
	public <T> void executeOnMain(Task<T> task) {
		try {
			executor.executeOnMain(task, null, ExecutionType.MAIN);
		} catch (Exception | OutOfMemoryError e) {
			ErrorLogger.log(e);
			ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);

		}
	}
}
