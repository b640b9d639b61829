package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.RequestService;

/**
 * Contains all inputs needed to add or edit a task. If a valid task id has been set, the task is
 * loaded and can be edited. Otherwise a new task can be created.
 */
public class TaskDetailsFragment extends BaseBackFragment
		implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		           AttributePickerListener, DateSelectedListener, PriorityListener,
		           LoaderManager.LoaderCallbacks {
	
	// UI elements.
	private TextView    priorityText;
	private TextView    attributeText;
	private TextView    reminderText;
	private TextView    repetitionText;
	private EditText    titleField;
	private EditText    notesField;
	private CheckBox    completedCheckBox;
	TaskDetailsListener listener;
	private CharacterIdProvider characterManager;
	
	// Task being displayed and original task after load finished.
	private Task originalTask, task;
	private boolean isModified, isValid, isEditing;
	private long taskId = -1;
	
	// Retrieve a cursor from the database for the given task id.
	@Override
	public final Loader onCreateLoader(final int id, final Bundle args) {
		final Uri uri;
		
		// The loader is only started when editing, so taskId here is the row id of an existing
		// task rather than -1.
		uri = ContentUris.withAppendedId(TasksContract.CONTENT_URI, taskId);
		return new CursorLoader(getActivity(),
		                      uri,
		                      TasksContract.PROJECTION,
		                      null,
		                      null,
		                      null);
	}
	
	// Replaces the displayed task with the loaded one.
	@Override
	public final void onLoadFinished(final Loader request, final Object data) {
		// The loaded task becomes the edited task, and its clone() becomes the original passed
		// with it when saving.
		final Task loadedTask = AppUtils.readFirstTask((Cursor) data);
		if (loadedTask != null) {
			this.task = loadedTask;
			this.originalTask = (Task) loadedTask.clone();
			// true also overwrites the title and notes fields with the loaded values.
			bindTask(this.task, true);
		}
	}
	
	@Override
	public final void onLoaderReset(final Loader loader) {
		//NOP
	}
	
	// Attaches to the containing activity, which must implement the listener.
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A wrong activity type fails here, on attach, rather than at the first save or delete
			// callback.
			listener = (TaskDetailsListener) activity;
			return;
		} catch (ClassCastException e) {
			throw new ClassCastException("Containing activity must implement TasksDetailsFragmentListener");
		}
	}
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before onActivityCreated() runs, which reads it when creating a new task.
		characterManager = CharacterIdProvider.obtain(getActivity());
	}
	
	// Inflates the layout and wires up the inputs.
	@Override
	public final View onCreateView(final LayoutInflater inflater,
	                    final ViewGroup container,
	                    final Bundle savedInstanceState) {
		final ViewGroup topBar;
		final View view;
		
		// attachToRoot is false because the caller adds the returned view to the container.
		view = inflater.inflate(R.layout.task_details_fragment, container, false);
		
		topBar = (ViewGroup) view.findViewById(R.id.topBar);
		topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down));
		
		UiUtils.applyHeaderFont(getActivity(), view, R.id.topBar_title);
		
		view.findViewById(R.id.doneButton).setOnClickListener(this);
		view.findViewById(R.id.deleteButton).setOnClickListener(this);
		
		this.completedCheckBox = (CheckBox) view.findViewById(R.id.taskDetails_checkbox);
		this.completedCheckBox.setOnCheckedChangeListener(this);
		
		this.titleField = (EditText) view.findViewById(R.id.taskDetails_title);
		// Saving is off for both text fields because their text travels in the task bundle from
		// onSaveInstanceState(), and bindTask writes it back in onActivityCreated().
		this.titleField.setSaveEnabled(false);
		this.titleField.addTextChangedListener(this);
		
		view.findViewById(R.id.taskDetails_priorityContainer).setOnClickListener(this);
		this.priorityText = (TextView) view.findViewById(R.id.taskDetails_priority);
		
		view.findViewById(R.id.taskDetails_attributeContainer).setOnClickListener(this);
		this.attributeText = (TextView) view.findViewById(R.id.taskDetails_attribute);
		
		view.findViewById(R.id.taskDetails_reminderContainer).setOnClickListener(this);
		this.reminderText = (TextView) view.findViewById(R.id.taskDetails_reminder);
		this.repetitionText = (TextView) view.findViewById(R.id.taskDetails_repetition);
		
		this.notesField = (EditText) view.findViewById(R.id.taskDetails_notes);
		this.notesField.setSaveEnabled(false);
		this.notesField.addTextChangedListener(this);
		
		return view;
	}
	
	// Restores or creates the task and starts loading an existing one.
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final TextView topBarTitle;
		final Button deleteButton;
		
		// After a restart the bundled task is the source, so the database load below is skipped.
		if (savedInstanceState != null) {
			this.task = AppUtils.taskFromBundle(savedInstanceState.getBundle("Task"));
			this.originalTask = AppUtils.taskFromBundle(savedInstanceState.getBundle("OriginalTask"));
			// taskId is not stored in the bundle, so taskId and isEditing are rebuilt from the
			// restored row id.
			this.taskId = this.task.rowId;
			this.isEditing = this.taskId != -1;
			this.isModified = savedInstanceState.getBoolean("IsModified", false);
			this.isValid = savedInstanceState.getBoolean("IsValid", false);
			bindTask(this.task, true);
		} else {
			// A new task starts valid so that the first edits do not run validation and mark
			// still-empty fields as errors.
			this.task = new Task();
			this.originalTask = new Task();
			this.task.characterId = characterManager.getCurrentCharacterId();
			this.isValid = true;
			bindTask(this.task, true);
		}
		
		// Applies appropriate titles depending on whether new task is being added or existing one modified.
		topBarTitle = (TextView) getView().findViewById(R.id.topBar_title);
		deleteButton = (Button) getView().findViewById(R.id.deleteButton);
		if (this.isEditing) {
			topBarTitle.setText(R.string.taskDetails_titleEdit);
			deleteButton.setVisibility(View.VISIBLE);
			
			if (savedInstanceState == null) {
				// Loading only on a fresh start keeps a restored, unsaved edit from being replaced
				// by the stored row.
				getLoaderManager().initLoader(0, null, this);
			}
		} else {
			topBarTitle.setText(R.string.taskDetails_titleAdd);
			deleteButton.setVisibility(View.GONE);
		}
		
		// Makes the top bar of the details screen catch focus when the activity starts up, so that the keyboard is
		// not automatically up.
		getView().findViewById(R.id.focusEater).requestFocus();
	}
	
	// Saves the edited task and its state.
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Title and notes live only in the fields until copied, so they are pulled into the task
		// before it is written to the bundle.
		copyInputsToTask(this.task);
		
		outState.putBundle("Task", AppUtils.taskToBundle(this.task));
		outState.putBundle("OriginalTask", AppUtils.taskToBundle(this.originalTask));
		outState.putBoolean("IsModified", this.isModified);
		outState.putBoolean("IsValid", this.isValid);
	}
	
	// Sets the id of the task to edit, or -1 for a new task.
	public final void setTaskId(final long taskId) {
		// Must be called before onActivityCreated(), which uses isEditing to pick the title, show the delete
		// button and start the load.
		this.taskId = taskId;
		this.isEditing = this.taskId != -1;
		this.isModified = false;
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.doneButton: {
				onDismiss();
				break;
			}
			case R.id.deleteButton: {
				// Uses the row id of the displayed task, not the taskId field.
				final long taskId = this.task.rowId;
				final Runnable deleteAction = new DeleteTaskRunnable(this, taskId);
				UiUtils.showTwoButtonDialog(getActivity(),
				                            R.string.tasks_dialogDeleteTitle,
				                            R.string.tasks_dialogDeleteMessage,
				                            R.string.dialog_buttonDelete,
				                            deleteAction,
				                            R.string.dialog_buttonDontDelete,
				                            null);
				break;
			}
			case R.id.taskDetails_priorityContainer: {
				final PriorityDialogFragment priorityDialog = new PriorityDialogFragment();
				priorityDialog.setPriorityListener(this);
				priorityDialog.setPriority(this.task.difficulty);
				priorityDialog.show(getFragmentManager(), "PriorityPicker");
				break;
			}
			case R.id.taskDetails_attributeContainer: {
				final AttributePickerFragment attributeDialog = new AttributePickerFragment();
				attributeDialog.setAttribute(this.task.statType);
				attributeDialog.setParentListener(this);
				attributeDialog.show(getFragmentManager(), "AttributePicker");
				break;
			}
			case R.id.taskDetails_reminderContainer: {
				final DateTimePickerFragment dateDialog = new DateTimePickerFragment();
				
				if (this.task.reminderDateTime == 922337203685477L) {
					// No reminder yet, so default to the end of today.
					final DateTime today = DateTime.startOfToday();
					// Example: the picker opens at 23:59:59.999 today, the last millisecond before
					// tomorrow's start.
					today.calendar.set(Calendar.HOUR_OF_DAY, 23);
					today.calendar.set(Calendar.MINUTE, 59);
					today.calendar.set(Calendar.SECOND, 59);
					today.calendar.set(Calendar.MILLISECOND, 999);
					dateDialog.setDateTime(today.toMillis(),
					                       RepetitionType.NONE);
				} else {
					dateDialog.setDateTime(this.task.reminderDateTime,
					                       this.task.repetition);
				}
				dateDialog.setListener(this);
				dateDialog.show(getFragmentManager(), "AttributePicker");
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Completion is stored in task.completedDateTime, which bindTask reads as the checked state.
		if (isChecked) {
			// Puts a completion date for this task.
			this.task.completedDateTime = DateTime.now().toMillis();
		} else {
			// Clears the completion date for this task.
			this.task.completedDateTime = DateTime.forever().toMillis();
		}
		
		// false keeps whatever has been typed in the title and notes fields.
		bindTask(this.task, false);
		
		// If no additional data was modified, saves the task right away.
		if (!this.isModified) {
			// A toggle on an otherwise untouched task is saved at once through onDismiss; after
			// other edits the done button is needed.
			onDismiss();
		}
	}
	
	@Override
	public final void onAttributeSelected(final Attribute attribute) {
		// isModified only ever turns true here; picking the same attribute leaves it unchanged.
		this.isModified = this.isModified || this.task.statType != attribute;
		this.task.statType = attribute;
		bindTask(this.task, false);
		// Revalidates only after a failed check, so error backgrounds clear as the fields get
		// filled.
		if (!this.isValid) {
			this.isValid = validate(this.task);
		}
	}
	
	@Override
	public final void onPriorityChanged(final Priority priority) {
		this.isModified = this.isModified || this.task.difficulty != priority;
		this.task.difficulty = priority;
		bindTask(this.task, false);
		if (!this.isValid) {
			this.isValid = validate(this.task);
		}
	}
	
	@Override
	public final void onDateSelected(final long dateTime, final RepetitionType repetition) {
		// Store listener date and repeat settings.
		this.isModified = this.isModified
						  || this.task.reminderDateTime != dateTime
						  || this.task.repetition != repetition;
		// Unlike the other pickers this does not revalidate, since the date is not among the
		// checked fields.
		this.task.reminderDateTime = dateTime;
		this.task.repetition = repetition;
		this.task.refreshDisplayFields();
		
		// Update user interface.
		bindTask(this.task, false);
	}
	
	@Override
	public void onTextChanged(CharSequence text, int i, int i2, int i3) {
		// Task has been modified.
		this.isModified = true;
		
		// Validate current task at each change.
		if (!this.isValid) {
			// The title rule in validate reads titleField itself, because task.title is not
			// updated until copyInputsToTask.
			this.isValid = validate(this.task);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//NOP
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		//NOP
	}
	
	// Updates the UI for the given task.
	private void bindTask(final Task task, final boolean updateTexts) {
		// Completed checkbox.
		final boolean completed = task.completedDateTime != 922337203685477L;
		final TextView completedDateView;
		final Context context = getActivity();
		final long completedMillis = task.completedDateTime;
		final String completedText;
		
		// Completed background.
		getView().setBackgroundResource(completed ? R.color.inactiveListItem : android.R.color.transparent);
		// Completed checkbox.
		this.completedCheckBox.setOnCheckedChangeListener(null);
		this.completedCheckBox.setChecked(completed);
		this.completedCheckBox.setOnCheckedChangeListener(this);
		// A null or unlisted difficulty gets the _null drawable.
		if (task.difficulty == Priority.HIGH) {
			this.completedCheckBox.setButtonDrawable(R.drawable.big_banner_checkbox_high);
		} else if (task.difficulty == Priority.MEDIUM) {
			this.completedCheckBox.setButtonDrawable(R.drawable.big_banner_checkbox_medium);
		} else if (task.difficulty == Priority.LOW) {
			this.completedCheckBox.setButtonDrawable(R.drawable.big_banner_checkbox_low);
		} else if (task.difficulty == Priority.NONE) {
			this.completedCheckBox.setButtonDrawable(R.drawable.big_banner_checkbox_none);
		} else {
			this.completedCheckBox.setButtonDrawable(R.drawable.big_banner_checkbox_null);
		}
		// Completed date, relative to today where possible.
		completedDateView = (TextView) getView().findViewById(R.id.taskDetails_completedDate);
		if (completedMillis == 922337203685477L) {
			completedText = null;
		} else {
			// Each day range is half-open, from its start up to the next day's start. Example: a
			// time of exactly 00:00 today falls under today, not yesterday.
			final long yesterday = DateTime.startOfToday().addDays(-1).toMillis();
			final long today = DateTime.startOfToday().toMillis();
			final long tomorrow = DateTime.startOfToday().addDays(1).toMillis();
			final long dayAfterTomorrow = DateTime.startOfToday().addDays(2).toMillis();
			final String time = AppUtils.formatTime(context, completedMillis);
			if (yesterday <= completedMillis && completedMillis < today) {
				completedText = String.format(context.getString(R.string.date_completedYesterday), time);
			} else if (today <= completedMillis && completedMillis < tomorrow) {
				completedText = String.format(context.getString(R.string.date_completedToday), time);
			} else if (tomorrow <= completedMillis && completedMillis < dayAfterTomorrow) {
				completedText = String.format(context.getString(R.string.date_completedTomorrow), time);
			} else {
				completedText = String.format(context.getString(R.string.date_completed),
				                              AppUtils.formatLongDate(context, completedMillis),
				                              time);
			}
		}
		completedDateView.setText(completedText);
		
		// A null difficulty or statType leaves the previous label in place.
		if (task.difficulty != null) {
			this.priorityText.setText(task.difficulty.nameResId);
		}
		if (task.statType != null) {
			this.attributeText.setText(task.statType.labelRes);
		}
		// Reminder text.
		if (task.reminderDateTime != 922337203685477L) {
			final long reminder = task.reminderDateTime;
			// All-day reminders show only the date; others append the time after a space.
			this.reminderText.setText(AppUtils.isEndOfDay(reminder)
			                          ? AppUtils.formatLongDate(context, reminder)
			                          : AppUtils.formatLongDate(context, reminder) + " " + AppUtils.formatTime(context, reminder));
		} else {
			this.reminderText.setText(null);
		}
		// Repetition text.
		this.repetitionText.setVisibility(task.repetition != RepetitionType.NONE ? View.VISIBLE : View.GONE);
		this.repetitionText.setText(task.repetition.longNameResId);
		
		//Bind editable inputs to the task.
		if (updateTexts) {
			this.titleField.removeTextChangedListener(this);
			this.titleField.setText(task.title);
			this.titleField.addTextChangedListener(this);
			
			this.notesField.removeTextChangedListener(this);
			this.notesField.setText(task.notes);
			this.notesField.addTextChangedListener(this);
		}
	}
	
	// Validates if all requirements for current task has been entered
	private boolean validate(final Task task) {
		boolean isValid;
		
		isValid = false;
		// When isAdded() returns false the task is reported invalid and no field background changes.
		if (isAdded()) {
			isValid = true;
			
			// Checks the field rather than task.title so unsaved typing counts.
			if (this.titleField.length() == 0) {
				this.titleField.setBackgroundResource(R.drawable.field_error);
				isValid = false;
			} else {
				this.titleField.setBackgroundResource(R.drawable.field);
			}
			
			if (task.difficulty == null) {
				getView().findViewById(R.id.taskDetails_priorityContainer)
				  .setBackgroundResource(R.drawable.field_error);
				isValid = false;
			} else {
				getView().findViewById(R.id.taskDetails_priorityContainer)
				  .setBackgroundResource(R.drawable.field);
			}
			
			if (task.statType == null) {
				getView().findViewById(R.id.taskDetails_attributeContainer)
				  .setBackgroundResource(R.drawable.field_error);
				isValid = false;
			} else {
				getView().findViewById(R.id.taskDetails_attributeContainer)
				  .setBackgroundResource(R.drawable.field);
			}
		}
		return isValid;
	}
	
	// Copies the input's values to the given task.
	private void copyInputsToTask(final Task task) {
		if (task != null) {
			task.title = this.titleField.getText().toString();
			task.notes = this.notesField.getText().toString();
		}
	}
	
	@Override
	public final boolean onBackPressed() {
		// Reports whether the task has unsaved changes.
		return this.isModified;
	}
	
	@Override
	public final void onDismiss() {
		// Field text is copied first so that validation and the save both see the latest title and
		// notes.
		copyInputsToTask(this.task);
		
		// Validates current task data.
		this.isValid = validate(this.task);
		
		if (this.isValid) {
			this.task.refreshDisplayFields();
			// Both the edited and the original task are sent; for a new task the original is an
			// empty Task.
			RequestService.startSaveTask(getActivity(), this.task, this.originalTask);
			listener.onTaskSaved();
		}
	}
}
