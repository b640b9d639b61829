/*
 * Callback that receives the task-list type picked in the task-list dialog.
 */
package unnamed;

public interface TaskListListener {
    void onTaskListChanged(TaskListType taskList);
}
