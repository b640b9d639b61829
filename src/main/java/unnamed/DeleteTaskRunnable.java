/*
 * Confirmed-delete action for the details screen: it starts the delete request for one task, then
 * notifies the fragment's listener, which onAttach set to the containing activity.
 */
package unnamed;

import com.gardato.rpgtodo.RequestService;

final class DeleteTaskRunnable implements Runnable {
	
	private final long taskId;
	private TaskDetailsFragment fragment;
	
	DeleteTaskRunnable(final TaskDetailsFragment fragment, final long taskId) {
		this.fragment = fragment;
		this.taskId = taskId;
	}
	
	@Override
	public final void run() {
		RequestService.startDeleteTask(fragment.getActivity(), this.taskId);
		fragment.listener.onTaskDeleted();
	}
}
