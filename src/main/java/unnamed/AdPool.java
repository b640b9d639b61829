/*
 * Keeps ad entries from a payload grouped by key, then hands out those not yet expired and moves
 * each handed-out entry into a second map. That second map is keyed by the id of the entry's first
 * frame. Every method is synchronized on the pool, so the two maps change together under one lock.
 * A call to populate replaces all pending entries but leaves the handed-out map as it is.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class AdPool
{

    AdPool()
    {
        pending = new HashMap();
        inUse = new HashMap();
    }

    final synchronized void populate(AdPayload adpayload)
    {
        // Old pending groups are dropped before regrouping, so each payload fully replaces the
        // last one.
        pending.clear();
        List list = adpayload.getEntries();
        Iterator iterator = list.iterator();
        while(iterator.hasNext())  
        {
            AdEntry adentry = (AdEntry)iterator.next();
            String s = adentry.getKey().toString();
            // Entries with the same key string share one list, kept in payload order.
            List entries = (List)pending.get(s);
            if(entries == null)
                entries = new ArrayList();
            entries.add(adentry);
            pending.put(s, entries);
        }
    }

    /**
     * Removes and returns up to min(i, j) + 1 matching entries for key s. For example, with i = 2
     * and j = 5 the loop runs while the size is 0, 1 or 2, so at most 3 entries come back. A
     * missing key gives an empty list, never null.
     */
    final synchronized List takeReadyList(String s, int i, int j)
    {
        List ready;
        List adentrylist;
        ready = new ArrayList();
        adentrylist = (List)pending.get(s);
        if(adentrylist != null)
        {
            Iterator iterator = adentrylist.iterator();
            while(iterator.hasNext() && ready.size() <= i && ready.size() <= j) 
            {
                AdEntry adentry = (AdEntry)iterator.next();
                // An entry qualifies only if it has not expired, its state is 1, and it has at
                // least one frame, because the frame list is indexed at 0 just below.
                if(AppUtils.isInFuture(adentry.getExpiryTime().longValue()) && adentry.getState().intValue() == 1 && adentry.getFrames().size() > 0)
                {
                    ready.add(adentry);
                    AdFrame adframe = (AdFrame)adentry.getFrames().get(0);
                    // Putting an entry under a frame id that is already present replaces the entry
                    // stored there.
                    inUse.put(adframe.getId().toString(), adentry);
                    // Removing through the iterator also shrinks the list held in pending, so the
                    // same entry cannot be handed out twice.
                    iterator.remove();
                }
            }
        }
        return ready;
    }

    /**
     * Checks expiry only, so takeReady can still return null when no unexpired entry for the key
     * has a frame.
     */
    final synchronized boolean hasReady(String s)
    {
        List list = (List)pending.get(s);
        if(list != null && !list.isEmpty())
        {
            Iterator iterator = list.iterator();
            while(iterator.hasNext())
            {
                if(AppUtils.isInFuture(((AdEntry)iterator.next()).getExpiryTime().longValue()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the first unexpired entry for the key that has a frame, without the state check used
     * by takeReadyList, or null if there is none.
     */
    final synchronized AdEntry takeReady(String s)
    {
        List list = (List)pending.get(s);
        if(list != null)
        {
            Iterator iterator = list.iterator();
            while(iterator.hasNext())
            {
                AdEntry adentry = (AdEntry)iterator.next();
                if(AppUtils.isInFuture(adentry.getExpiryTime().longValue()) && adentry.getFrames().size() > 0)
                {
                    iterator.remove();
                    AdFrame adframe = (AdFrame)adentry.getFrames().get(0);
                    inUse.put(adframe.getId().toString(), adentry);
                    return adentry;
                }
            }
        }
        return null;
    }

    private Map pending;
    private Map inUse;
}
