package unnamed;

/** Listener that receives a task id. */
public interface TaskCheckListener {
    /**
     * Receives the id of the task whose checkbox was checked.
     */
    void onTaskChecked(long taskId);
}
