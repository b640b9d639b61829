/*
 * Binds rows of a task cursor into list items, one row per task, drawing data state and section
 * flags from the owning TasksFragment. Each bind reads ids and dates from named columns, decides
 * whether the row opens a date section, styles the checkbox by priority, and fills the title,
 * attribute and reminder labels. The adapter starts with no cursor, so rows appear only after the
 * fragment supplies one, and bindView returns early until the fragment reports data. Completed
 * rows are dimmed, and because item views are recycled, each branch resets what the other branch
 * sets.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardato.rpgtodo.R;

/** Custom Adapter for displaying items from the tasks cursor in a list.
 * Groups tasks by date into sections.
 */
public final class TaskCursorAdapter extends CursorAdapter {

	/**
	 * Supplies data state, resources, section flags, the list type and the checked-change
	 * listener.
	 */
	private TasksFragment controller;

	
	//---------- construction ----------

	public TaskCursorAdapter(TasksFragment controller, Context context) {
		// The cursor starts null and auto-requery is off, so the list stays empty until a cursor
		// is supplied.
		super(context, null, false);	// null cursor
		this.controller = controller;
	}

	
	//---------- Adapter callbacks ----------

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.task_item, parent, false);
	}

	@Override
	public final void bindView(View itemView, Context context, Cursor cursor) {
		// bail out when the controller has no data
		if(!controller.hasData()) return;
		
		// read data from cursor
		final Resources res = controller.getResources();
	    long taskId = AppUtils.getLongColumn(cursor, "_id");
	    long completedDate = AppUtils.getLongColumn(cursor, "CompletedDate");
	    long deadlineDate = AppUtils.getLongColumn(cursor, "DeadlineDate");
	    // Field1 holds the date of the task's section, which becomes the header text in open-task
	    // lists.
	    long sectionDate = AppUtils.getLongColumn(cursor, "Field1");
	    // 922337203685477L marks an unset date
	    boolean completed = completedDate != 922337203685477L;
	    // Compares against midnight today. A deadline of yesterday at 23:00 is past, while one of
	    // today at 08:00 is not, even after 08:00 has gone by.
	    boolean isPastTask = deadlineDate < DateTime.startOfToday().toMillis();
	    boolean noDeadline = deadlineDate == 922337203685477L;
	    boolean overdue = false;
	    
	    // A completed task is overdue when it was finished after its deadline, so a deadline of
	    // 1000 and a completion of 1500 gives overdue. An open task is overdue once the current
	    // time passes the deadline.
	    if(completed) {
	        overdue = completedDate > deadlineDate;
	    } else {
	        if(DateTime.now().toMillis() > deadlineDate)
	            overdue = true;
	    }

	    Priority priority = AppUtils.getPriorityColumn(cursor, "Priority");
	    Attribute attr = AppUtils.getAttributeColumn(cursor, "Attribute");
	    
	    itemView.setTag(Long.valueOf(taskId));	// save the id for later reference
		
        // section headers
	    TextView taskSection = (TextView)itemView.findViewById(R.id.taskSection);
		// sectionStarts is indexed by cursor position and flags rows that open a new date section. It
		// needs at least as many entries as the cursor has rows.
		if(controller.sectionStarts[cursor.getPosition()]) {
			taskSection.setVisibility(View.VISIBLE);
			UiUtils.applyHeaderFont(controller.getActivity(), taskSection);
			
		    // Open-task lists head a section by deadline state, checking overdue before
		    // no-deadline. The completed list heads it by completion date.
		    if(controller.taskList != TaskListType.COMPLETED_TASKS) {
		    	if(isPastTask)
		    		taskSection.setText(R.string.date_overdue);
		    	else if(noDeadline)
		    		taskSection.setText(R.string.date_no_reminder);
		    	else
		    		taskSection.setText(AppUtils.formatLongDate(controller.getActivity(), sectionDate));
		    } else { // TaskListType.COMPLETED_TASKS 
		    	taskSection.setText(
		    			AppUtils.formatLongDate(controller.getActivity(), completedDate));
		    }
		} else {
			taskSection.setVisibility(View.GONE);
		}
		
        // completion checkbox
		CheckBox completedBox = (CheckBox)itemView.findViewById(R.id.taskCheckbox);
		
		if(priority == Priority.HIGH)
			completedBox.setButtonDrawable(R.drawable.banner_checkbox_high);
		else if(priority == Priority.MEDIUM)
			completedBox.setButtonDrawable(R.drawable.banner_checkbox_medium);
		else if(priority == Priority.LOW)
			completedBox.setButtonDrawable(R.drawable.banner_checkbox_low);
		else if(priority == Priority.NONE)
			completedBox.setButtonDrawable(R.drawable.banner_checkbox_none);
		
        // The listener is detached while the checkbox takes its state from the data, so a recycled
        // view does not report that programmatic change to the controller as a user tap. It is
        // then reattached.
        completedBox.setOnCheckedChangeListener(null);
		completedBox.setChecked(completed);
        completedBox.setOnCheckedChangeListener(controller);

        final TextView title = (TextView)itemView.findViewById(R.id.taskTitle);
        title.setText(cursor.getString(cursor.getColumnIndex("Title")));
        
        // attribute label
	    final TextView attrLabel = (TextView)itemView.findViewById(R.id.taskSubtitle);
	    if(attr != null) {
	        attrLabel.setText(controller.getResources().getString(attr.labelRes));
	    }
        
        // reminder label
        final TextView reminder = (TextView)itemView.findViewById(R.id.taskSubtitle2);
        // Tasks without a deadline hide the reminder label entirely.
        reminder.setVisibility(noDeadline ? View.GONE : View.VISIBLE);
        if(controller.taskList != TaskListType.COMPLETED_TASKS) {
        	// Deadlines before today show a short date, and later ones show only the time of day.
        	if(isPastTask)
        		// deadline, so show short date
        		reminder.setText(AppUtils.formatShortDate(controller.getActivity(), deadlineDate));
        	else
        		reminder.setText(AppUtils.formatTime(controller.getActivity(), deadlineDate));
        	
            reminder.setTextColor(overdue ? 
                    res.getColor(R.color.textDateOverdue) : res.getColor(R.color.textDateNormal));
            
        } else { // TaskListType.COMPLETED_TASKS
            // completed, so show completed date
            reminder.setText(AppUtils.formatTime(controller.getActivity(), completedDate));
            // In the completed list, the color shows whether the task was finished after its
            // deadline.
            reminder.setTextColor(overdue ? 
                    res.getColor(R.color.textDateOverdue) : res.getColor(R.color.textDateNormal));
        }

		// Both branches set the background and the title color, because a recycled view may still
		// carry the other state.
		if(completed) { // inactive list items
            itemView.setBackgroundResource(R.color.inactiveListItem);
            title.setTextColor(res.getColor(R.color.textNormalInactive));
		} else {
            itemView.setBackgroundDrawable(null);
            title.setTextColor(res.getColor(R.color.textNormal));
		}
	}
}
