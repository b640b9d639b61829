/*
 * Moves the XP bar one step per run and reposts itself every 33 ms until the bar reaches the new
 * XP, then sets the exact value. Each step is a fixed fraction of the whole change, so the
 * animation lasts about the same time whatever the size of the change.
 */
package unnamed;

final class XpProgressRunnable 
	implements Runnable {

	private XpDialogFragment owner;
	
	XpProgressRunnable(XpDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.isGain) {
			// The step is change × 1000 / 30 / 750, i.e. change / 22.5. About 23 steps at 33 ms
			// reach the target in roughly 750 ms, and a 45 XP gain moves 2 per step.
			owner.animatedXp += (double)(owner.xpValue - owner.oldXpValue) * 1000 / 30 / 750;
			// The target is the new XP relative to the lower bound; the loop ends once a step
			// reaches or passes it.
			if(owner.animatedXp < owner.xpValue - owner.currentThreshold) {
				owner.xpProgressBar.setProgress((int)owner.animatedXp);
				owner.xpProgressText.setText(Integer.toString((int)owner.animatedXp + owner.currentThreshold));
				owner.handler.postDelayed(owner.progressRunnable,33);
			} else {
				// The final frame uses exact values, so float rounding never leaves the bar short.
				owner.xpProgressBar.setProgress(owner.xpValue - owner.currentThreshold);
				owner.xpProgressText.setText(Integer.toString(owner.xpValue));
				// Removes any pending post; this run posts nothing further.
				owner.handler.removeCallbacks(owner.progressRunnable);
			}
		} else {
			// For a loss the change is negative, so the same formula moves the bar down toward the
			// target.
			owner.animatedXp += (double)(owner.xpValue - owner.oldXpValue) * 1000 / 30 / 750;
			if(owner.animatedXp > owner.xpValue - owner.currentThreshold) {
				owner.xpProgressBar.setProgress((int)owner.animatedXp);
				owner.xpProgressText.setText(Integer.toString((int)owner.animatedXp + owner.currentThreshold));
				owner.handler.postDelayed(owner.progressRunnable,33);
			} else {
				owner.xpProgressBar.setProgress(owner.xpValue - owner.currentThreshold);
				owner.xpProgressText.setText(Integer.toString(owner.xpValue));
				owner.handler.removeCallbacks(owner.progressRunnable);
			}
		}
	}
}
