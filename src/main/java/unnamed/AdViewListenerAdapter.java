/*
 * Implements JtAdViewListener; the constructor takes an AdViewHost and keeps nothing.
 */
package unnamed;

import com.jumptap.adtag.JtAdViewListener;

final class AdViewListenerAdapter
    implements JtAdViewListener
{

        AdViewListenerAdapter(AdViewHost adviewhost)
        {
        }

}
