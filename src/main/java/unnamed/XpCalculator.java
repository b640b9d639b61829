/*
 * Computes a task's experience reward from its difficulty, the level of the matching character
 * stat and the weighted count of recent tasks.
 */
package unnamed;

public final class XpCalculator {
	
	public static int calculateXp(final Task task, final Character character, final Task[] recentTasks) {
		
		// Calculate base value for difficulty of task
		int baseValue = 0;
		
		switch (task.difficulty) {
		case NONE:
			baseValue = 35;
			break;
		case LOW:
			baseValue = 75;
			break;
		case MEDIUM:
			baseValue = 150;
			break;
		case HIGH:
			baseValue = 300;
			break;
		}
		
		// Multiply by character level
		int statValue = character.getStat(task.statType);
		int level = AppUtils.countBlocks(statValue);
		// Each level above 1 adds a sixth: level 1 gives 1.0, and level 4 gives 1.5.
		float levelPoints = 1.0f + (level - 1.0f) * (1.0f / 6.0f);
		
		// Reduce for each recent task
		float numTasks = 0;
		
		for (int i = 0; i < recentTasks.length; ++i) {
			
			final Task t = recentTasks[i];
			
			switch (t.difficulty) {
			case NONE:
				numTasks += 0.125f;
				break;
			case LOW:
				numTasks += 0.25f;
				break;
			case MEDIUM:
				numTasks += 0.5f;
				break;
			case HIGH:
				numTasks++;
				break;
			}
		}
		
		// A load below 8 leaves XP unchanged, and from 8 on it shrinks by a factor of 0.8 per
		// point, so MEDIUM at level 4 with load 8 gives round(150*1.5*0.8) = 180.
		final float loadFactor = numTasks < 8 ? 
							1 : (float)Math.pow(0.80f, 1 + (numTasks - 8.0f));
		
		return Math.round(baseValue * levelPoints * loadFactor);
	}
}
