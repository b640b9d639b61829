/*
 * List filters for the task screen, each with a stored integer code and a label resource, plus
 * builders for the SQL WHERE and ORDER BY text for one character's tasks. Dates enter the query as
 * epoch millis through DateTime.toString. The two WHERE builders differ only in the cut-off for
 * incomplete tasks.
 */
package unnamed;

import com.gardato.rpgtodo.R;

public enum TaskListType {
	
	ALL_TASKS (0, R.string.taskList_allTasks),
	TODAY_TOMORROW (20, R.string.taskList_todayTomorrow),
	THIS_WEEK (30, R.string.taskList_thisWeek),
	COMPLETED_TASKS (100, R.string.taskList_completedTasks);
	
	public final int code;
	public final int labelResId;
	
	private TaskListType(
			int code,
			int labelResId) {
		
		this.code = code;
		this.labelResId = labelResId;
	}
	
	public static TaskListType fromCode(int code) {
		
		// An unknown code, such as 10, falls back to ALL_TASKS.
		return 
				code == ALL_TASKS.code ? ALL_TASKS :
					code == TODAY_TOMORROW.code ? TODAY_TOMORROW :
					code == THIS_WEEK.code ? THIS_WEEK :
					code == COMPLETED_TASKS.code ? COMPLETED_TASKS : ALL_TASKS;
	}
	
	public static String buildWhereClause(TaskListType taskList, long characterId) {
		
		String where = "CharacterID = " + characterId;
		
		// Completed rows have a CompletedDate other than the sentinel that falls after the start
		// of today three months back.
		if (taskList == COMPLETED_TASKS) {
			
			// Completed tasks
			where += " AND CompletedDate <> " + 
					DateTime.forever() + " AND CompletedDate" + 
							" > " + DateTime.startOfToday().
									addMonths(-3);
		}
		else {
			
			// Incomplete tasks
			where += " AND CompletedDate >= " +
					DateTime.now().addMinutes(-5);
			
			// Because of the five-minute grace above, rows completed in the last five minutes
			// still appear. TODAY_TOMORROW ends at today 00:00 plus 2 days and THIS_WEEK at today
			// 00:00 plus 7 days, while ALL_TASKS adds no deadline bound.
			if (taskList == TODAY_TOMORROW) {				
				where += " AND DeadlineDate < " + 
						DateTime.startOfToday().addDays(2);
			}
			else if (taskList == THIS_WEEK) {				
				where += " AND DeadlineDate < " + 
						DateTime.startOfToday().addDays(7);
			}
		}
		return where;
	}
	
	public static String buildWhereClauseAtDate(TaskListType taskList, long characterId) {
		
		String where = "CharacterID = " + characterId;
		
		if (taskList == COMPLETED_TASKS) {
			
			// Completed tasks
			where += " AND CompletedDate <> " + 
					DateTime.forever() + " AND CompletedDate" + 
							" > " + DateTime.startOfToday().
									addMonths(-3);
		}
		else {
			
			// Incomplete tasks
			where += " AND CompletedDate >= " +
					DateTime.now();
			
			// Same bounds as buildWhereClause, but with no five-minute grace, so anything
			// completed before now is dropped.
			if (taskList == TODAY_TOMORROW) {				
				where += " AND DeadlineDate < " + 
						DateTime.startOfToday().addDays(2);
			}
			else if (taskList == THIS_WEEK) {				
				where += " AND DeadlineDate < " + 
						DateTime.startOfToday().addDays(7);
			}
		}
		return where;
	}
	
	public static String buildOrderClause(TaskListType taskList) {
		
		return taskList != COMPLETED_TASKS ?
				"Field1, Priority DESC, DeadlineDate, Title" : 
					"CompletedDate DESC, Title";		
	}
}
