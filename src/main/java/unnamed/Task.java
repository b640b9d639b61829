package unnamed;

/**
 * Plain mutable task record. 922337203685477L in the date fields is the sentinel for "no due date"
 * or "not completed", the same value DateTime.forever() produces.
 */
public final class Task implements Cloneable {
	
	public long rowId = -1;
	public String title;
	public long completedDateTime = 922337203685477L;
	public long completedDay;
	public Priority difficulty;
	public Attribute statType;
	public String notes;
	public long nextId = -1;
	public long reminderDateTime = 922337203685477L;
	public long reminderDay = 922337203685477L;
	public boolean reminderPending = false;
	public long characterId = -1;
	public RepetitionType repetition = RepetitionType.NONE;
	public int xp;
	
	public boolean isCompleted() {
		
		return completedDateTime != 922337203685477L;		
	}
	
	@Override
	public Object clone() {
		
		Object copy = null;
		
		try {
			
			copy = super.clone();
		}
		catch (CloneNotSupportedException cnse) { }		
		return copy;
	}
	
	/**
	 * Recomputes the derived day fields, so call it after changing completedDateTime or reminderDateTime. A
	 * sentinel input keeps the sentinel, and reminderPending depends on the clock at call time.
	 */
	public void refreshDisplayFields() {
		
		completedDay = 
				completedDateTime != 922337203685477L ?
						AppUtils.startOfDay(completedDateTime) : 922337203685477L;
						
		reminderPending = 
				reminderDateTime != 922337203685477L && reminderDateTime > DateTime.now().toMillis();		
		reminderDay = 
				reminderDateTime != 922337203685477L ?
						AppUtils.startOfDay(reminderDateTime) : 922337203685477L;
		
		repetition = reminderDateTime != 922337203685477L ?
				repetition : RepetitionType.NONE;
	}
}
