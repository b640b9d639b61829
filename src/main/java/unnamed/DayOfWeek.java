/*
 * Seven weekday constants declared Monday first, so MONDAY has ordinal 0.
 */
package unnamed;

public enum DayOfWeek {

	MONDAY,
	TUESDAY,
	WEDNESDAY,
	THURSDAY,
	FRIDAY,
	SATURDAY,
	SUNDAY;
}
