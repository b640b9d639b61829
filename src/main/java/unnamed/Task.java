package unnamed;

/**
 * Plain mutable task record. 922337203685477L in the date fields is the sentinel for "no deadline"
 * or "not completed", the same value DateTime.forever() produces.
 */
public final class Task implements Cloneable {
	
	public long rowId = -1;
	public String title;
	public long deadline = 922337203685477L;
	public long deadlineDay;
	public Priority difficulty;
	public Attribute statType;
	public String notes;
	public long parentId = -1;
	public long completedDate = 922337203685477L;
	public long completedDay = 922337203685477L;
	public boolean completedInFuture = false;
	public long reminderTime = -1;
	public RepetitionType repetition = RepetitionType.NONE;
	public int sortIndex;
	
	public boolean hasDeadline() {
		
		return deadline != 922337203685477L;		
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
	 * Recomputes the derived day fields, so call it after changing deadline or completedDate. A
	 * sentinel input keeps the sentinel, and completedInFuture depends on the clock at call time.
	 */
	public void refreshDisplayFields() {
		
		deadlineDay = 
				deadline != 922337203685477L ?
						AppUtils.startOfDay(deadline) : 922337203685477L;
						
		completedInFuture = 
				completedDate != 922337203685477L && completedDate > DateTime.now().toMillis();		
		completedDay = 
				completedDate != 922337203685477L ?
						AppUtils.startOfDay(completedDate) : 922337203685477L;
		
		repetition = completedDate != 922337203685477L ?
				repetition : RepetitionType.NONE;
	}
}
