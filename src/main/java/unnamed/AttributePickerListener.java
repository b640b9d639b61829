package unnamed;

/**
 * Interface used for reporting Fragment events up to parent Fragment/Activity.
 *
 */

public interface AttributePickerListener
{
	public abstract void onAttributeSelected( Attribute attribute );
}
