/*
 * Dialog offering four task-list choices as checkable rows drawn in the header font. A tap stores
 * the matching TaskListType, refreshes the check marks, tells the listener and dismisses. The type
 * and listener come from the setters before showing, or after recreation from the saved Bundle:
 * the type by its code, and the listener as a fragment reference. updateCheckedStates switches on
 * the type without a null check, so a type must be set before onCreateView runs.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.gardato.rpgtodo.R;

public final class TaskListDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private TaskListType taskList;
    private TaskListListener taskListListener;
    private CheckedTextView todayTomorrowView;
    private CheckedTextView thisWeekView;
    private CheckedTextView allTasksView;
    private CheckedTextView completedTasksView;

    // FRAGMENT ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without title
        setStyle(STYLE_NO_TITLE, 0);
        // The instance is kept across configuration changes, so its fields keep their values; the
        // restore below applies only when state was saved.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // Reads back the code written in onSaveInstanceState.
            this.taskList = TaskListType.fromCode(savedInstanceState.getInt("TaskList"));
            // The restored fragment must implement TaskListListener, or the cast fails.
            this.taskListListener = (TaskListListener) getFragmentManager().getFragment(savedInstanceState, "ParentFragment");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.task_list_dialog, parent, false);

        this.todayTomorrowView = (CheckedTextView) v.findViewById(R.id.taskList_todayTomorrow);
        this.todayTomorrowView.setOnClickListener(this);
        UiUtils.applyHeaderFont(getActivity(), this.todayTomorrowView);

        this.thisWeekView = (CheckedTextView) v.findViewById(R.id.taskList_thisWeek);
        this.thisWeekView.setOnClickListener(this);
        UiUtils.applyHeaderFont(getActivity(), this.thisWeekView);

        this.allTasksView = (CheckedTextView) v.findViewById(R.id.taskList_allTasks);
        this.allTasksView.setOnClickListener(this);
        UiUtils.applyHeaderFont(getActivity(), this.allTasksView);

        this.completedTasksView = (CheckedTextView) v.findViewById(R.id.taskList_completedTasks);
        this.completedTasksView.setOnClickListener(this);
        UiUtils.applyHeaderFont(getActivity(), this.completedTasksView);

        // Marks the row for the type set before the views existed.
        updateCheckedStates();
        return v;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Do not cancel on touch outside
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // taskList must be non-null here, since its code is read directly.
        outState.putInt("TaskList", this.taskList.code);
        // The listener must be a BaseFragment, or this cast throws ClassCastException.
        getFragmentManager().putFragment(outState, "ParentFragment", (BaseFragment) this.taskListListener);
    }

    @Override
    public final void onClick(final View view) {
        // An unmatched id keeps the previous type but still refreshes, notifies and dismisses.
        switch (view.getId()) {
        case R.id.taskList_todayTomorrow:
            this.taskList = TaskListType.TODAY_TOMORROW;
            break;

        case R.id.taskList_thisWeek:
            this.taskList = TaskListType.THIS_WEEK;
            break;

        case R.id.taskList_allTasks:
            this.taskList = TaskListType.ALL_TASKS;
            break;

        case R.id.taskList_completedTasks:
            this.taskList = TaskListType.COMPLETED_TASKS;
            break;
        }

        // Update state
        updateCheckedStates();

        // Notify the parent fragment and dismiss the dialog
        if (this.taskListListener != null) {
            // Notified on every tap, after the check marks have changed.
            this.taskListListener.onTaskListChanged(this.taskList);
        }
        dismiss();
    }

    // PUBLIC METHODS

    public final void setTaskListListener(final TaskListListener listener) {
        this.taskListListener = listener;
    }

    public final void setTaskList(final TaskListType taskList) {
        // Only stores the type; check marks change next in onCreateView or on a tap, not here.
        this.taskList = taskList;
    }

    // INTERNAL METHODS

    private void updateCheckedStates() {
        // allTasksView stands for all four rows, which onCreateView assigns together.
        if (this.allTasksView != null) {
            this.todayTomorrowView.setChecked(false);
            this.thisWeekView.setChecked(false);
            this.allTasksView.setChecked(false);
            this.completedTasksView.setChecked(false);
            // Switching on a null enum throws NullPointerException, so taskList must be set
            // whenever the rows exist.
            switch (this.taskList) {
            case TODAY_TOMORROW:
                this.todayTomorrowView.setChecked(true);
                break;

            case THIS_WEEK:
                this.thisWeekView.setChecked(true);
                break;

            case ALL_TASKS:
                this.allTasksView.setChecked(true);
                break;

            case COMPLETED_TASKS:
                this.completedTasksView.setChecked(true);
                break;
            }
        }
    }
}
