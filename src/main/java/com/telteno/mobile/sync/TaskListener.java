package com.telteno.mobile.sync;

/**
 * 
 * Provides updates about the progress and results of a long-running task.
 *
 */

public interface TaskListener {
	/**
	 * Called with the completed share of the task as a percentage.
	 */
	public void onProgress(int percentCompleted);
	public void onDone();
}
