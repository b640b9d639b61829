/*
 * Asks the loader for an ad sized to the host view in dp and shows the outcome in one of two ways.
 * If the loader returns a view with its animating flag set, that view is embedded in this layout.
 * If instead the pending ad is marked visible, the fullscreen takeover activity is launched. The
 * returned AdResult reports which of these paths ran. Layout parameters are computed only while
 * this layout has no parent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryFullscreenTakeoverActivity;

final class AdTakeoverLayout extends RelativeLayout
{

    protected AdTakeoverLayout(Context context, AdRequestLoader loader, ViewGroup host)
    {
        super(context);
        this.loader = loader;
        this.host = host;
    }

    /**
     * The timeout is passed to the loader unchanged; the host's pixel size is converted to dp
     * first.
     */
    final AdResult loadAd(long timeout)
    {
        boolean adShown = false;
        PendingAd pendingad = loader.load(getContext(), null,
                AppUtils.pxToDp(getContext(), host.getWidth()),
                AppUtils.pxToDp(getContext(), host.getHeight()), timeout);
        boolean takeoverShown;
        if(pendingad.view != null && pendingad.animating)
        {
            // Clears the previous ad so the layout holds only the newly loaded view.
            removeAllViews();
            // Once this layout is attached, its earlier layout params are kept and only the child
            // view is swapped.
            if(getParent() == null)
            {
                AdContainer container = pendingad.view;
                if(container.adConfig != null && container.adConfig.getFrames().size() > 0)
                {
                    // RelativeLayout rules only take effect inside a RelativeLayout, so any other
                    // host gets plain wrap_content params.
                    if(!(host instanceof RelativeLayout))
                    {
                        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else
                    {
                        AdLayout adlayout = ((AdFrame) container.adConfig.getFrames().get(0)).getLayout();
                        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                                AppUtils.dpToPx(container.context, adlayout.getWidth().intValue()),
                                AppUtils.dpToPx(container.context, adlayout.getHeight().intValue()));
                        // position is "<vertical>-<horizontal>", mapped to RelativeLayout rules
                        String[] parts = adlayout.getPosition().toString().split("-");
                        // For example, "b-c" adds ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL. An
                        // unknown letter adds no rule for that axis, and a string without exactly
                        // one dash adds none at all, but the frame's width and height still apply.
                        if(parts.length == 2)
                        {
                            if(parts[0].equals("b"))
                                layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            else if(parts[0].equals("t"))
                                layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            else if(parts[0].equals("m"))
                                layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
                            if(parts[1].equals("c"))
                                layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            else if(parts[1].equals("l"))
                                layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            else if(parts[1].equals("r"))
                                layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                        setLayoutParams(layoutparams);
                    }
                }
            }
            addView(pendingad.view);
            // Resets the index read through getIndex whenever a new view is embedded.
            index = 0;
            takeoverShown = false;
            adShown = true;
        } else
        if(pendingad.visible)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(), FlurryFullscreenTakeoverActivity.class);
            // Checks that the activity resolves first, because starting an undeclared activity
            // would throw.
            if(AppUtils.canResolveIntent(getContext(), intent))
                getContext().startActivity(intent);
            else
            {
                AdLogger.warn("FlurryAgent", "Unable to launch FlurryFullscreenTakeoverActivity. Fix by declaring this Activity in your AndroidManifest.xml");
            }
            // Reported as true even when the activity could not be resolved and only a warning was
            // logged.
            takeoverShown = true;
        } else
        {
            takeoverShown = false;
        }
        return new AdResult(adShown, takeoverShown);
    }

    final int getIndex()
    {
        return index;
    }

    final String getPlacement()
    {
        // Always returns null.
        return null;
    }

    final void setVisibleFlag(boolean flag)
    {
        visibleFlag = flag;
    }

    /**
     * Package-visible and set to 0 by loadAd each time a view is embedded.
     */
    int index;
    private boolean visibleFlag;
    private final AdRequestLoader loader;
    private final ViewGroup host;

}
