/*
 * Finishes the receiver's activity when run; the XP dialog invokes it on dismissal.
 */
package unnamed;

final class FinishActivityRunnable implements Runnable
{

	private XpNotificationReceiver receiver;
	
	FinishActivityRunnable(XpNotificationReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void run()
	{
		receiver.activity.finish();
	}

}
