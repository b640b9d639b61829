/*
 * Shows a title, a progress bar and a whole-number percentage in a dialog the back key cannot
 * cancel. The constructor inflates the layout, sizes the window and caches the two progress views.
 * setMaxProgress and setProgress each clamp their input, store it and redraw through updateViews.
 * setProgress clamps against the maximum held at that moment, so set the maximum first when both
 * change.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardato.rpgtodo.R;

public final class CustomProgressDialog extends Dialog {
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private TextView progressText;
    private ProgressBar progressBar;
    private int maxProgress = 100;
    private int progress = 0;

    // CONSTRUCTORS ////////////////////////////////////////////////////////////////////////////////////////////

    public CustomProgressDialog(final Context context, final int titleId) {
        super(context);

        // Set up dialog contents
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        // The back key cannot cancel it, so the owner has to call dismiss.
        setCancelable(false);

        // Adjust layout parameters
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int minMargins = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_minMargin) * 2;
        // Width is the smaller of the dimension limit and the screen width minus a minimum margin
        // on each side; for example a 600 px limit on a 540 px screen with 16 px margins gives
        // min(600, 508) = 508 px.
        lp.width = Math.min(maxWidth, screenWidth - minMargins);
        getWindow().setAttributes(lp);

        // Set dialog title
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleId);
        UiUtils.applyHeaderFont(context, title);

        // Initialize progress views
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressText = (TextView) findViewById(R.id.progressText);
    }

    // PUBLIC METHODS //////////////////////////////////////////////////////////////////////////////////////////

    public final void setMaxProgress(final int maxProgress) {
        // A zero or negative maximum becomes 1, which keeps the percentage division in updateViews
        // from dividing by zero.
        this.maxProgress = maxProgress <= 0 ? 1 : maxProgress;
        updateViews();
    }

    public final void setProgress(final int progress) {
        // Out-of-range values are pinned: with a maximum of 100, 150 becomes 100 and -5 becomes 0.
        if (progress > this.maxProgress) {
            this.progress = this.maxProgress;
        } else if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }
        updateViews();
    }

    // INTERNAL FUNCTIONS //////////////////////////////////////////////////////////////////////////////////////

    private void updateViews() {
        this.progressBar.setMax(this.maxProgress);
        this.progressBar.setProgress(this.progress);
        // Integer division rounds the percentage down, so 1 of 3 shows 100 / 3 = 33%.
        this.progressText.setText(new StringBuilder().append(this.progress * 100 / this.maxProgress).append("%").toString());
    }
}
