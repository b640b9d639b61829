/*
 * Repetition choices for a task, each carrying an integer code held in days plus string resource
 * ids for a short and a long label; fromDays turns a stored code back into a constant.
 */
package unnamed;

import com.gardato.rpgtodo.R;

public enum RepetitionType {   
	
	NONE (0, R.string.repetition_none, R.string.repetition_noneLong), 
	EVERY_DAY (1, R.string.repetition_everyDay, R.string.repetition_everyDayLong), 
	MONDAY_TO_FRIDAY (5, R.string.repetition_mondayToFriday, R.string.repetition_mondayToFridayLong),
	EVERY_WEEK (7, R.string.repetition_everyWeek, R.string.repetition_everyWeekLong),
	EVERY_MONTH (30, R.string.repetition_everyMonth, R.string.repetition_everyMonthLong),
	;
	
	public final int days;
	public final int nameResId;
	public final int longNameResId;

	private RepetitionType(
			int days,
			int nameResId,
			int longNameResId) {		
		
		this.days = days;
		this.nameResId = nameResId;
		this.longNameResId = longNameResId;
	}

	public static RepetitionType fromDays(int days) {
		
		// Matches exactly, and any other value, such as 14, falls back to NONE.
		return 
				days == NONE.days ? NONE :
					days == EVERY_DAY.days ? EVERY_DAY :
					days == MONDAY_TO_FRIDAY.days ? MONDAY_TO_FRIDAY :
					days == EVERY_WEEK.days ? EVERY_WEEK : 
					days == EVERY_MONTH.days ? EVERY_MONTH : NONE;
	}
}
