/*
 * Feeds a home screen collection widget with the current character's tasks for today and tomorrow.
 * The widget host calls onDataSetChanged to close any old cursor and run a fresh read-only query,
 * and then getCount, getItemId and getViewAt read rows from that cursor by position. Each row
 * shows its title on a banner colored by priority, plus a date label that turns to the overdue
 * color once the deadline passes. The character id is read once when the factory is built, so this
 * instance does not see a later character switch.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.appwidget.TasksAppWidgetService;

/**
 * A RemoteViewsFactory implementation that shows today's and tomorrow's tasks, with priority colors. */
public final class TasksWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    
    private Context context;
    private Cursor cursor;
    private TasksAppWidgetService service;
    private long characterId;
    
    public TasksWidgetFactory(TasksAppWidgetService service, Context context) {
        this.service = service;
        this.context = context;
        characterId = CharacterIdProvider.obtain(context).getCurrentCharacterId();
    }
    
    @Override
    public final void onCreate() {
    }

    @Override
    public final void onDestroy() {
        // Releases the cursor when the widget host destroys the factory.
        if(cursor != null)
            cursor.close();
    }

    @Override
    public final int getCount() {
        // Zero rows until the first onDataSetChanged has run a query.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final RemoteViews getViewAt(int position) {
        RemoteViews view;
        
        if(cursor == null) {
            // Without a cursor, a blank item layout is still returned, so the host gets a view for
            // the position.
            view = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        } else {    // the normal case

            // The cursor is shared with getItemId, so each call repositions it before reading.
            cursor.moveToPosition(position);
            
            view = new RemoteViews(context.getPackageName(), R.layout.widget_item);
            view.setTextViewText(R.id.widgetItemTitle, AppUtils.getStringColumn(cursor, "Title"));
            
    	    final Priority priority = AppUtils.getPriorityColumn(cursor, "Priority");
    	    
    	    // banner colors for priority of task
    	    switch(priority) {
    	    case HIGH:
                view.setInt(R.id.widgetItemTitle, "setBackgroundResource", R.drawable.widget_banner_high);
    	        break;
    	    case MEDIUM:
                view.setInt(R.id.widgetItemTitle, "setBackgroundResource", R.drawable.widget_banner_medium);
                break;
    	    case LOW:
                view.setInt(R.id.widgetItemTitle, "setBackgroundResource", R.drawable.widget_banner_low);
                break;
    	    case NONE:
                view.setInt(R.id.widgetItemTitle, "setBackgroundResource", R.drawable.widget_banner_none);
                break;
    	    }
    	    
    	    // Rows in today's section whose deadline is not end-of-day show the time, for example
    	    // 14:30. Tomorrow's rows, and rows with an end-of-day deadline, show a very short date
    	    // instead.
    	    final long sectionDate = AppUtils.getLongColumn(cursor, "Field1");
            // The date switches to the overdue color once the current time passes the deadline,
            // and a deadline equal to now still counts as normal.
            final long deadlineDate = AppUtils.getLongColumn(cursor, "DeadlineDate");
    	    
            // date label
            view.setTextViewText(R.id.widgetItemDate, 
                    (sectionDate == DateTime.startOfToday().toMillis() && !AppUtils.isEndOfDay(deadlineDate)) ?
                            AppUtils.formatTime(service, deadlineDate) : 
                                AppUtils.formatVeryShortDate(service, sectionDate));
            // date color
            view.setTextColor(R.id.widgetItemDate, 
                    deadlineDate >= DateTime.now().toMillis() ? 
                    service.getResources().getColor(R.color.textDateNormal) : 
                        service.getResources().getColor(R.color.textDateOverdue));

            // An empty fill-in intent adds no per-row extras, so a tap on any row fires the
            // widget's click template unchanged.
            Intent fillIntent = new Intent();
            view.setOnClickFillInIntent(R.id.widgetItem, fillIntent);
        }
        return view;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // return null to use the default loading view
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        // Every row uses the single widget_item layout.
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        long id;
        if(cursor == null) {
            // -1 stands for the row id when no cursor exists.
            id = -1;
        } else {
            cursor.moveToPosition(position);
            id = AppUtils.getLongColumn(cursor, "_id");
        }
        return id;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids come from the _id column, so they stay stable across refreshes.
        return true;
    }

    @Override
    public final void onDataSetChanged() {
        // The old cursor is closed before the query replaces it, and a null query result leaves
        // the widget empty.
        if(cursor != null)
            cursor.close();
        String whereDate = 
                TaskListType.buildWhereClauseAtDate(TaskListType.TODAY_TOMORROW, characterId);
        String order = TaskListType.buildOrderClause(TaskListType.TODAY_TOMORROW);
        cursor = context.getContentResolver().query(
                TasksContract.READONLY_CONTENT_URI, TasksContract.PROJECTION, whereDate, null, order);
    }
}
