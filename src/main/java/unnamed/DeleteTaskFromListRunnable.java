/*
 * Deferred action, run by the delete confirmation dialog, that asks RequestService to delete one
 * task using the list fragment's activity.
 */
package unnamed;

import com.gardato.rpgtodo.RequestService;

final class DeleteTaskFromListRunnable implements Runnable {
	
	private TasksFragment fragment;
	private final long taskId;
	
	DeleteTaskFromListRunnable(final TasksFragment fragment, final long taskId) {
		this.fragment = fragment;
		this.taskId = taskId;
	}
	
	@Override
	public final void run() {
		RequestService.startDeleteTask(fragment.getActivity(), taskId);
	}
}
