package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

/** Parent class for ads implemented for a specific ad provider.
 */
public abstract class AdContainer extends RelativeLayout {

    /** The current settings for this ad. */
    AdEntry adConfig;
    Context context;
    AdRequestLoader adManager;
    int displayCode;

    /** Stores the context and the ad manager. */
    public AdContainer(Context context, AdRequestLoader adManager, SyncRecord sync) {
        // The sync record is accepted but not kept. adConfig is not set here.
        super(context);
        this.context = context;
        this.adManager = adManager;
    }

    /** Sets up the ad. */
    public abstract void setUp(Context context);
}
