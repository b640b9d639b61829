package unnamed;

/** Listener that receives a task id. */
public interface TaskCheckListener {
    /**
     * Receives the id of the task picked in the list, or -1 for a new task.
     */
    void onTaskSelected(long taskId);
}
