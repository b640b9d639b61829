package unnamed;

/**
 * Callback that receives the progress of a backup or restore step, its maximum and the step.
 */
public interface DateSelectionListener {
	
	public void onProgress(
			int progress,
			int maxProgress,
			int step);
}
