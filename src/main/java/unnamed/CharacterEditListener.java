package unnamed;

/**
 * Implemented by the activity that hosts CharacterEditFragment.
 */
public interface CharacterEditListener {
	/**
	 * Called after the Done button has saved the character.
	 */
	void onDone();
}
