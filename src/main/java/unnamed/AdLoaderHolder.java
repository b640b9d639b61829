/*
 * Holds one AdRequestLoader in a package-visible field that other code can read or replace.
 */
package unnamed;

final class AdLoaderHolder
{

    AdLoaderHolder(AdRequestLoader adrequestloader)
    {
        loader = adrequestloader;
    }

    AdRequestLoader loader;
}
