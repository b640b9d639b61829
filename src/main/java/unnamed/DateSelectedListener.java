/*
 * Callback that receives a chosen moment as a timestamp together with its repetition type.
 */
package unnamed;

public interface DateSelectedListener {
    void onDateSelected(long timestamp, RepetitionType repetition);
}
