/*
 * Task priority levels, each with a stored id from 10 to 40 and short and long label resources.
 */
package unnamed;

import com.gardato.rpgtodo.R;

public enum Priority {
	NONE(10, R.string.priority_none, R.string.priority_noneLong),
	LOW(20, R.string.priority_low, R.string.priority_lowLong),
	MEDIUM(30, R.string.priority_medium, R.string.priority_mediumLong),
	HIGH(40, R.string.priority_high, R.string.priority_highLong);
	
	private Priority(int id, int nameResId, int longNameResId) {
		this.id = id;
		this.nameResId = nameResId;
		this.longNameResId = longNameResId;
	}

	public final int id;
	public final int nameResId;
	public final int longNameResId;
	
	/**
	 * Returns null for any id other than 10, 20, 30 or 40. CharacterTemplate.fromId falls back to
	 * a default instead, so callers here must handle null.
	 */
	public static Priority fromId(int id) {
		return
			id == NONE.id ? NONE :
			id == LOW.id ? LOW :
			id == MEDIUM.id ? MEDIUM : 
			id == HIGH.id ? HIGH : null;
	}
}
