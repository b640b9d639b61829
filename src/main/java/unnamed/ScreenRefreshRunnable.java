/*
 * Runnable that forwards each run() call to the onDismiss callback of the BackHandler passed to
 * its constructor, so that callback can be handed to any API that takes a Runnable.
 */
package unnamed;

import com.gardato.rpgtodo.MainActivity;

/**
 * Runnable that notifies the given listener when run.
 *
 */

public final class ScreenRefreshRunnable implements Runnable
{
	//============================================================================================
	// Fields
	//============================================================================================

	private final BackHandler listener;
	
	
	//============================================================================================
	// Constructors
	//============================================================================================
	
	public ScreenRefreshRunnable( MainActivity activity, BackHandler listener )
	{
		this.listener = listener;
	}

	
	//============================================================================================
	// Public Methods
	//============================================================================================
	
	@Override
	public void run()
	{
		// There is no null check here, so a null listener passed to the constructor makes run
		// throw a NullPointerException.
		listener.onDismiss();
	}
	
}
