package unnamed;

/**
 * This is the interface that the activity the fragment is attached should implement to be properly
 * notified when certain actions are performed.
 */
public interface TaskDetailsListener {
	
	/**
	 * Called after a valid task has been handed to the save request.
	 */
	void onTaskSaved();
	
	void onTaskDeleted();
}
