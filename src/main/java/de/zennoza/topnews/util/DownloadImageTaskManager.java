/*
 * Queues image download tasks with their parameters and starts them one per handler message.
 * addTask fills two parallel queues, executeTasks schedules the runnable, and cancelTasks stops
 * both started and waiting tasks. Started tasks stay in runningTasks until cancelTasks empties it.
 */
package de.zennoza.topnews.util;

import android.os.Handler;
import android.util.Log;

import de.zennoza.topnews.util.data.DownloadImageTask;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadImageTaskManager {

	private final String DEBUG_TAG = getClass().getSimpleName();

	private final Handler handler;

	private final Runnable taskRunnable = new Runnable() {

		@Override
		public void run() {
			// Both queues are filled together in addTask, so polling them together keeps each task
			// paired with its own params; the runnable expects at least one queued task.
			final String[] params = paramsQueue.poll();
			runningTasks.add((DownloadImageTask) taskQueue.poll().execute(params));
			if (Utils.isLoggingEnabled()) {
				Log.d(DEBUG_TAG, "running tasks: " + runningTasks.size());
				StringBuilder sb = new StringBuilder(params[0]);
				for (int i = 1; i < params.length; i++) {
					sb.append(", ").append(params[i]);
				}
				Log.d(DEBUG_TAG, "task param(s): " + sb.toString());
			}
			// Reposting instead of looping starts one task per message, so other handler messages
			// can run between starts.
			if (!taskQueue.isEmpty()) {
				handler.post(this);
			}
		}
	};

	private final Queue<DownloadImageTask> taskQueue = new LinkedList<DownloadImageTask>();

	private final Queue<String[]> paramsQueue = new LinkedList<String[]>();

	private final Queue<DownloadImageTask> runningTasks = new LinkedList<DownloadImageTask>();

	public DownloadImageTaskManager(Handler handler) {
		this.handler = handler;
		// A null handler is only logged; executeTasks then does nothing and tasks stay queued.
		if (handler == null) {
			Log.e(DEBUG_TAG + "#ctor", "Passed handler is null!");
		}
	}

	public void addTask(DownloadImageTask task, final String... params) {
		taskQueue.add(task);
		paramsQueue.add(params);
	}

	public void executeTasks() {
		if (handler != null) {
			// Removing the pending runnable first keeps at most one chain of it scheduled, even
			// when this is called repeatedly.
			handler.removeCallbacks(taskRunnable);
			handler.post(taskRunnable);
		}
	}

	public void cancelTasks() {
		if (handler != null) {
			// Stopping the runnable first keeps a queued task from starting while the queues are
			// emptied.
			handler.removeCallbacks(taskRunnable);
		}
		while (!runningTasks.isEmpty()) {
			DownloadImageTask task = runningTasks.poll();
			task.cancel(true);
			if (Utils.isLoggingEnabled()) {
				Log.d(DEBUG_TAG + "#cancelTasks()", task.toString() + " isCancelled == " + task.isCancelled());
			}
		}
		while (!taskQueue.isEmpty()) {
			DownloadImageTask task = taskQueue.poll();
			task.cancel(true);
			if (Utils.isLoggingEnabled()) {
				Log.d(DEBUG_TAG + "#cancelTasks()", task.toString() + " isCancelled == " + task.isCancelled());
			}
		}
		taskQueue.clear();
		// Clearing the params keeps later addTask calls paired with fresh tasks.
		paramsQueue.clear();
		runningTasks.clear();
	}

	public int size() {
		// Counts only tasks that have not been started yet.
		return taskQueue.size();
	}
}
