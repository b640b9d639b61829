/*
 * Forwards each run call to the BackHandler's onDismiss, so that dismissal handling can be passed
 * as a Runnable.
 */
package unnamed;

import com.gardato.rpgtodo.TaskDetailsActivity;

public final class RefreshRunnable implements Runnable
{
	
	private final BackHandler target;
	
	public RefreshRunnable(TaskDetailsActivity activity, BackHandler target)
	{
		this.target = target;
	}
	
	@Override
	public void run()
	{
		target.onDismiss();
	}
	
}
