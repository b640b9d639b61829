package unnamed;

/**
 * Callback that receives a picked date as separate year, month and day values.
 */
public interface DateSelectionListener {
	
	public void onDateSelected(
			int year,
			int month,
			int day);
}
