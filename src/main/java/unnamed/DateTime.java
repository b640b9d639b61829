/*
 * Mutable wrapper around a Calendar that also carries an unbounded flag for a date with no end.
 * The static factories create an instance set to now, to the start of today, to given millis or to
 * unbounded. The add and set methods change the same Calendar in place and return this for
 * chaining. toMillis and toString turn an unbounded instance into the sentinel 922337203685477L,
 * so it can be stored or written into query text.
 */
package unnamed;

import java.util.Calendar;

public final class DateTime {
	
	public Calendar calendar = Calendar.getInstance();
	boolean unbounded = false;
	
	private DateTime() { }
	
	public static DateTime fromMillis(long millis) {
		
		DateTime dt = new DateTime();
		
		// The sentinel is mapped back to unbounded, and the calendar is left at the current time.
		if (millis == 922337203685477L) {
			
			dt.unbounded = true;
		}		
		else {
			
			dt.calendar.setTimeInMillis(millis);
		}
		return dt;
	}
	
	public static DateTime now() {
		
		return new DateTime();
	}
	
	public static DateTime startOfToday() {
		
		DateTime dt = new DateTime();
		dt.calendar.set(Calendar.HOUR_OF_DAY, 0);
		dt.calendar.set(Calendar.MINUTE, 0);
		dt.calendar.set(Calendar.SECOND, 0);
		dt.calendar.set(Calendar.MILLISECOND, 0);		
		return dt;		
	}
	
	public static DateTime forever() {
		
		DateTime dt = new DateTime();
		dt.unbounded = true;
		return dt;
	}
	
	public DateTime addYear(int years) {
		
		calendar.add(Calendar.YEAR, years);
		return this;
	}
	
	public DateTime addMonths(int months) {
		
		calendar.add(Calendar.MONTH, months);
		return this;
	}
	
	public DateTime addDays(int days) {
		
		calendar.add(Calendar.DATE, days);
		return this;
	}
	
	public DateTime addMinutes(int minutes) {
		
		calendar.add(Calendar.MINUTE, minutes);
		return this;
	}
	
	/**
	 * The month is counted from 1, so 1 is January.
	 */
	public DateTime setMonthIndex(int month) {
		
		// Calendar months start at 0, so setMonthIndex(3) stores 2, which is March.
		calendar.set(Calendar.MONTH, Calendar.JANUARY + month - 1);
		return this;
	}
	
	public DateTime setDayOfMonth(int day) {
		
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return this;
	}
	
	public boolean isUnbounded() {
		
		return this.unbounded;
	}
	
	public long toMillis() {
		
		return this.unbounded ? 922337203685477L : 
					calendar.getTimeInMillis();
	}
	
	public boolean isEndOfDay() {
		
		return calendar.get(Calendar.HOUR_OF_DAY) == 23 &&
				calendar.get(Calendar.MINUTE) == 59 &&
				calendar.get(Calendar.SECOND) == 59 &&
				calendar.get(Calendar.MILLISECOND) == 999;
	}
	
	@Override
	public String toString() {
		
		return Long.toString(this.toMillis());		
	}
}
