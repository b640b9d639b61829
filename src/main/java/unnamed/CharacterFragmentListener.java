package unnamed;

/**
 * Interface used for reporting Fragment events up to container Activity.
 *
 */

public interface CharacterFragmentListener
{
	/**
	 * Called with the id held by the fragment when its Edit button is tapped.
	 */
	public abstract void onEditCharacter( long characterId );

}
