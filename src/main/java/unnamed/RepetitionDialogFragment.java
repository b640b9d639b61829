/*
 * Dialog offering five repetition choices as checkable rows. A tap stores the matching
 * RepetitionType, notifies the listener, refreshes the check marks and dismisses. The type and
 * listener are package-visible fields with no setters, so code in the package assigns them
 * directly before showing. After recreation both come back from the saved Bundle: the type by its
 * days value, and the listener as a fragment reference. updateCheckedStates is package-visible as
 * well and does nothing until onCreateView has created the rows.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.gardato.rpgtodo.R;

public final class RepetitionDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    // FIELDS
    RepetitionType repetition;

    // OTHER
    RepetitionListener repetitionListener;
    private CheckedTextView noneView;
    private CheckedTextView everyDayView;
    private CheckedTextView mondayToFridayView;
    private CheckedTextView everyWeekView;
    private CheckedTextView everyMonthView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without title
        setStyle(STYLE_NO_TITLE, 0);
        // The instance is kept across configuration changes, so its fields keep their values; the
        // restore below applies only when state was saved.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // Reads back the days value written in onSaveInstanceState.
            this.repetition = RepetitionType.fromDays(savedInstanceState.getInt("Repetition"));
            // The restored fragment must implement RepetitionListener, or the cast fails.
            this.repetitionListener = (RepetitionListener) getFragmentManager().getFragment(savedInstanceState, "ParentFragment");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.repetition_dialog, parent, false);
        this.noneView = (CheckedTextView) v.findViewById(R.id.noneText);
        this.noneView.setOnClickListener(this);
        this.everyDayView = (CheckedTextView) v.findViewById(R.id.everyDayText);
        this.everyDayView.setOnClickListener(this);
        this.mondayToFridayView = (CheckedTextView) v.findViewById(R.id.mondayToFridayText);
        this.mondayToFridayView.setOnClickListener(this);
        this.everyWeekView = (CheckedTextView) v.findViewById(R.id.everyWeekText);
        this.everyWeekView.setOnClickListener(this);
        this.everyMonthView = (CheckedTextView) v.findViewById(R.id.everyMonthText);
        this.everyMonthView.setOnClickListener(this);
        // Applies any repetition assigned before the rows existed.
        updateCheckedStates();
        return v;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Touching outside the dialog does not cancel it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // repetition must be non-null here, since its days value is read directly.
        outState.putInt("Repetition", this.repetition.days);
        // The listener must be a Fragment for this cast to succeed.
        getFragmentManager().putFragment(outState, "ParentFragment", (Fragment) this.repetitionListener);
    }

    @Override
    public final void onClick(final View view) {
        // An unmatched id keeps the previous repetition but still notifies and dismisses.
        switch (view.getId()) {
        case R.id.noneText:
            this.repetition = RepetitionType.NONE;
            break;

        case R.id.everyDayText:
            this.repetition = RepetitionType.EVERY_DAY;
            break;

        case R.id.mondayToFridayText:
            this.repetition = RepetitionType.MONDAY_TO_FRIDAY;
            break;

        case R.id.everyWeekText:
            this.repetition = RepetitionType.EVERY_WEEK;
            break;

        case R.id.everyMonthText:
            this.repetition = RepetitionType.EVERY_MONTH;
            break;
        }
        if (this.repetitionListener != null) {
            // The listener hears the choice before the check marks are updated.
            this.repetitionListener.onRepetitionChanged(this.repetition);
        }
        updateCheckedStates();
        dismiss();
    }

    void updateCheckedStates() {
        // noneView stands for all five rows, which onCreateView assigns together.
        if (this.noneView != null) {
            this.noneView.setChecked(false);
            this.everyDayView.setChecked(false);
            this.mondayToFridayView.setChecked(false);
            this.everyWeekView.setChecked(false);
            this.everyMonthView.setChecked(false);
            // A null repetition leaves every row unchecked.
            if (this.repetition != null) {
                switch (this.repetition) {
                case NONE:
                    this.noneView.setChecked(true);
                    break;

                case EVERY_DAY:
                    this.everyDayView.setChecked(true);
                    break;

                case MONDAY_TO_FRIDAY:
                    this.mondayToFridayView.setChecked(true);
                    break;

                case EVERY_WEEK:
                    this.everyWeekView.setChecked(true);
                    break;

                case EVERY_MONTH:
                    this.everyMonthView.setChecked(true);
                    break;
                }
            }
        }
    }
}
