package unnamed;

import com.gardato.rpgtodo.TaskDetailsActivity;

/**
 * Finishes the given TaskDetailsActivity when run, so finishing can be handed over as a Runnable.
 */
public final class FinishRunnable implements Runnable
{

	private TaskDetailsActivity activity;
	
	public FinishRunnable(TaskDetailsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.finish();
	}

}
