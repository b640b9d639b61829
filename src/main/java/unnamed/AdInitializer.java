/*
 * Builds an object from an AdHost and keeps no state, doing nothing else.
 */
package unnamed;

final class AdInitializer
{

    AdInitializer(AdHost adhost)
    {
    }

}
