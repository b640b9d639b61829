package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.RequestService;

/**
 * Lists all the existing active tasks and allows them to be added and modified. In case that there
 * is not tasks in the visible task list, an empty message is to be shown in the center of the
 * screen.
 */
public final class TasksFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener,
		TaskListListener, LoaderManager.LoaderCallbacks {

	private TaskCheckListener listener;
	private CursorAdapter adapter;
	private long characterId;
	TaskListType taskList;
	boolean[] sectionStarts;

	// Restores the shown task list, or reads the last one from the preferences.
	@Override
	public final void onCreate(final Bundle state) {
		super.onCreate(state);

		if (state != null) {
			this.characterId = state.getLong("CharacterId");
			// Must match the key written in onSaveInstanceState(), which differs from the preference key.
			this.taskList = TaskListType.fromCode(state.getInt("TastList"));
		} else {
			SharedPreferences prefs;

			prefs = getActivity().getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE);
			this.taskList = TaskListType.fromCode(prefs.getInt("TaskList",
			                                                   TaskListType.ALL_TASKS.code));
		}
	}

	// Inflates the layout and wires up the header.
	@Override
	public final View onCreateView(final LayoutInflater inflater,
	                    final ViewGroup container,
	                    final Bundle savedInstanceState) {
		final View view;
		final ViewGroup topBar;

		view = inflater.inflate(R.layout.tasks_fragment, container, false);

		UiUtils.applyHeaderFont(getActivity(), view, R.id.topBar_title);
		UiUtils.applyHeaderFont(getActivity(), view, android.R.id.empty);

		topBar = (ViewGroup) view.findViewById(R.id.topBar);
		topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down));

		view.findViewById(R.id.topBar_title).setOnClickListener(this);
		view.findViewById(R.id.addTaskButton).setOnClickListener(this);

		return view;
	}

	// Sets up the list and its adapter.
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ListView list;

		list = (ListView) getView().findViewById(android.R.id.list);
		list.setEmptyView(getView().findViewById(android.R.id.empty));
		this.adapter = new TaskCursorAdapter(this, getActivity());
		list.setAdapter(this.adapter);
		list.setOnItemClickListener(this);
		list.setOnCreateContextMenuListener(this);

		refreshHeader();
	}

	// Reloads the tasks each time the fragment becomes visible.
	@Override
	public final void onResume() {
		super.onResume();

		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("CharacterId", this.characterId);
		outState.putInt("TastList", this.taskList.code);
	}

	@Override
	public final void onLoadFinished(final Loader loader, final Object data) {
		final Cursor cursor;
		int i;
		long previousDay;

		cursor = (Cursor) data;
		// One flag per cursor row, in order; rows that no branch sets stay false.
		this.sectionStarts = new boolean[cursor.getCount()];
		i = 0;
		previousDay = -1;
		// Rewinds so the loops below always start from the first row.
		cursor.moveToPosition(-1);
		if (this.taskList != TaskListType.COMPLETED_TASKS) {
			// Marks the rows that start a new group: the first row, and each row from today on whose value differs
			// from the previous one.
			final long today;

			today = DateTime.startOfToday().toMillis();

			// Example with today at T: values T-5, T-1, T, T, T+1 give true, false, true, false,
			// true.
			while (cursor.moveToNext()) {
				final long deadline;

				// Current value of the task.
				deadline = cursor.getLong(cursor.getColumnIndex("Field1"));
				// First item, always marked as separator.
				if (i == 0) {
					this.sectionStarts[i] = true;
				}
				// Tasks dated before today are always grouped together.
				else if (deadline < today) {
					this.sectionStarts[i] = false;
				}
				// If current value is different from previous one, we can consider this as the separator.
				else if (deadline != previousDay) {
					this.sectionStarts[i] = true;
				}

				previousDay = deadline;
				i = i + 1;
			}
		} else {
			// At completed tasks list, it should be checked if we need to add a separator above tasks. Different
			// completed dates are always marked as separators of groups.
			while (cursor.moveToNext()) {
				final long completedDate;

				completedDate = AppUtils.getLongColumn(cursor, "Field2");
				// Example: completed dates A, A, B give true, false, true; the first row is true
				// unless its date equals -1.
				this.sectionStarts[i] = completedDate != previousDay;
				i++;
				previousDay = completedDate;
			}
		}
		// The flags are complete before the cursor is handed over, so they match its rows.
		this.adapter.swapCursor(cursor);
	}

	@Override
	public final Loader onCreateLoader(final int id, final Bundle args) {
		String taskWhere;
		String taskOrder;
		taskWhere = TaskListType.buildWhereClause(this.taskList, this.characterId);
		taskOrder = TaskListType.buildOrderClause(this.taskList);
		return new CursorLoader(getActivity(),
		                      TasksContract.CONTENT_URI,
		                      TasksContract.PROJECTION,
		                      taskWhere,
		                      null,
		                      taskOrder);
	}

	@Override
	public final void onLoaderReset(final Loader loader) {
		// Cursor is no longer valid.
		this.adapter.swapCursor(null);
	}

	private void postponeTask(final long taskId, final int days) {
		RequestService.startPostponeTask(getActivity(), taskId, days);
	}

	// Attaches to the containing activity, which must implement the listener.
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (TaskCheckListener) activity;
			return;
		} catch (ClassCastException e) {
			throw new ClassCastException("Containing activity must implement TasksFragmentListener");
		}
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu,
	                                      final View view,
	                                      final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info;
		final CheckBox taskCheckbox;
		final TextView taskSubtitle2;
		final boolean canPostpone;

		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		getActivity().getMenuInflater().inflate(R.menu.tasks_context, menu);

		taskCheckbox = (CheckBox) info.targetView.findViewById(R.id.taskCheckbox);
		taskSubtitle2 = (TextView) info.targetView.findViewById(R.id.taskSubtitle2);
		canPostpone = !taskCheckbox.isChecked() && taskSubtitle2.getVisibility() == View.VISIBLE;

		// Postponing is only offered for unchecked tasks whose second subtitle is shown.
		if (!canPostpone) {
			menu.removeItem(R.id.menuPostponeTaskOneDay);
			menu.removeItem(R.id.menuPostponeTaskSevenDays);
		}
	}

	// Handles the context menu entries of a task row.
	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info;
		boolean returnValue;

		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.menuPostponeTaskOneDay: {
				// info.id is the adapter's row id of the pressed item.
				postponeTask(info.id, 1);
				returnValue = true;
				break;
			}
			case R.id.menuPostponeTaskSevenDays: {
				postponeTask(info.id, 7);
				returnValue = true;
				break;
			}
			case R.id.menuDeleteTask: {
				final long taskId = info.id;
				final Runnable deleteAction = new DeleteTaskFromListRunnable(this, taskId);
				UiUtils.showTwoButtonDialog(getActivity(),
				                            R.string.tasks_dialogDeleteTitle,
				                            R.string.tasks_dialogDeleteMessage,
				                            R.string.dialog_buttonDelete,
				                            deleteAction,
				                            R.string.dialog_buttonDontDelete,
				                            null);
				returnValue = true;
				break;
			}
			default: {
				// Other items fall through to the base class.
				returnValue = super.onContextItemSelected(item);
			}
		}
		return returnValue;
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
			case R.id.topBar_title: {
				final TaskListDialogFragment dialog = new TaskListDialogFragment();
				dialog.setTaskList(this.taskList);
				dialog.setTaskListListener(this);
				dialog.show(getFragmentManager(), "TaskListDialog");
				break;
			}
			case R.id.addTaskButton: {
				// -1 asks for a new task, matching the convention of setTaskId.
				this.listener.onTaskSelected(-1L);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final void onItemClick(final AdapterView adapterView,
	                              final View view, final int position, final long id) {
		// id is the adapter's row id, used as the task id.
		this.listener.onTaskSelected(id);
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Completes or uncompletes the task behind the toggled row.
		final ViewGroup viewGroup;
		final long taskId;
		final CheckBox taskCheckbox;
		final long completedDate;

		viewGroup = (ViewGroup) buttonView.getParent();
		// Each row's parent view must carry its task id as a Long tag; a missing tag fails on
		// unboxing.
		taskId = (Long) viewGroup.getTag();
		if (isChecked) {
			// Check the task.
			viewGroup.setBackgroundResource(R.color.inactiveListItem);
			taskCheckbox = (CheckBox) viewGroup.findViewById(R.id.taskCheckbox);
			// The listener is detached while the state is set again so the call does not re-enter
			// this method.
			taskCheckbox.setOnCheckedChangeListener(null);
			taskCheckbox.setChecked(true);
			taskCheckbox.setOnCheckedChangeListener(this);
			completedDate = DateTime.now().toMillis();
			RequestService.startCompleteTask(getActivity(), taskId, completedDate);
		} else {
			// Uncheck a previously checked task.
			viewGroup.setBackgroundDrawable(null);
			taskCheckbox = (CheckBox) viewGroup.findViewById(R.id.taskCheckbox);
			taskCheckbox.setOnCheckedChangeListener(null);
			taskCheckbox.setChecked(false);
			taskCheckbox.setOnCheckedChangeListener(this);
			RequestService.startUncompleteTask(getActivity(), taskId);
		}
	}

	// Updates the list of visible tasks and the empty text
	@Override
	public final void onTaskListChanged(final TaskListType newTaskList) {
		// Choosing the current list again only refreshes the header.
		if (this.taskList != newTaskList) {
			this.taskList = newTaskList;
			getLoaderManager().restartLoader(0, null, this);

			// The completed list is never stored, so a fresh start returns to the last other list
			// chosen.
			if (this.taskList != TaskListType.COMPLETED_TASKS) {
				final SharedPreferences.Editor editor;

				editor = getActivity().getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE).edit();
				editor.putInt("TaskList", this.taskList.code);
				editor.commit();
			}
		}
		refreshHeader();
	}

	// Applies corresponding label values to the title depending on current task list
	private void refreshHeader() {
		final TextView emptyText;
		((TextView) getView().findViewById(R.id.topBar_title)).setText(this.taskList.labelResId);
		emptyText = (TextView) getView().findViewById(android.R.id.empty);
		if (this.taskList != TaskListType.COMPLETED_TASKS) {
			emptyText.setText(R.string.tasks_emptyList);
		} else {
			emptyText.setText(R.string.tasks_emptyListCompleted);
		}
	}

	/**
	 * Read only when the query is built in onCreateLoader(), so it takes effect on the next load.
	 */
	public final void setCharacterId(final long characterId) {
		this.characterId = characterId;
	}

	/**
	 * True once the section flags for a loaded cursor exist.
	 */
	final boolean hasData() {
		return this.sectionStarts != null;
	}
}
