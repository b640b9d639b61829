/*
 * Dialog offering four priority choices as checkable rows. A tap stores the matching Priority,
 * reports it to the listener, refreshes the check marks and dismisses. The priority and listener
 * are normally set through the setters before showing. After recreation both are read back from
 * the saved Bundle, the listener as a fragment reference kept by the FragmentManager.
 * updateCheckedStates is the one place check marks change, and it does nothing until onCreateView
 * has created the rows.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.gardato.rpgtodo.R;

public final class PriorityDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private Priority priority;
    private PriorityListener priorityListener;
    private CheckedTextView highView;
    private CheckedTextView mediumView;
    private CheckedTextView lowView;
    private CheckedTextView noneView;

    // FRAGMENT ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without title
        setStyle(STYLE_NO_TITLE, 0);
        // The instance is kept across configuration changes, so the priority and listener fields
        // keep their values; the Bundle restore below applies only when state was saved.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            this.priority = Priority.fromId(savedInstanceState.getInt("Priority"));
            // The restored fragment must implement PriorityListener, or this cast fails.
            this.priorityListener = (PriorityListener) getFragmentManager().getFragment(savedInstanceState, "ParentFragment");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.priority_dialog, parent, false);

        // Text
        this.highView = (CheckedTextView) v.findViewById(R.id.highText);
        this.highView.setOnClickListener(this);
        this.mediumView = (CheckedTextView) v.findViewById(R.id.mediumText);
        this.mediumView.setOnClickListener(this);
        this.lowView = (CheckedTextView) v.findViewById(R.id.lowText);
        this.lowView.setOnClickListener(this);
        this.noneView = (CheckedTextView) v.findViewById(R.id.noneText);
        this.noneView.setOnClickListener(this);
        // Applies a priority that was set before the rows existed.
        updateCheckedStates();

        return v;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Do not cancel on touch outside
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null priority is saved as id 0.
        outState.putInt("Priority", this.priority != null ? this.priority.id : 0);
        // The listener is saved as a fragment reference, so it must be a Fragment or this cast
        // throws ClassCastException.
        getFragmentManager().putFragment(outState, "ParentFragment", (Fragment) this.priorityListener);
    }

    @Override
    public final void onClick(final View view) {
        // A view with none of these ids leaves priority unchanged, yet the listener is still
        // called and the dialog still closes.
        switch (view.getId()) {
        case R.id.highText:
            this.priority = Priority.HIGH;
            break;

        case R.id.mediumText:
            this.priority = Priority.MEDIUM;
            break;

        case R.id.lowText:
            this.priority = Priority.LOW;
            break;

        case R.id.noneText:
            this.priority = Priority.NONE;
            break;
        }

        // Notify the parent fragment
        if (this.priorityListener != null) {
            // Called on every tap, even when the same priority is chosen again.
            this.priorityListener.onPriorityChanged(this.priority);
        }
        updateCheckedStates();

        // Dismiss the dialog
        dismiss();
    }

    // PUBLIC METHODS //////////////////////////////////////////////////////////////////////////////////////////

    public final void setPriorityListener(final PriorityListener listener) {
        this.priorityListener = listener;
    }

    public final void setPriority(final Priority priority) {
        // Before onCreateView this only stores the value, and onCreateView applies it later.
        this.priority = priority;
        updateCheckedStates();
    }

    // INTERNAL METHODS ////////////////////////////////////////////////////////////////////////////////////////

    private void updateCheckedStates() {
        // onCreateView assigns all four rows together, so checking highView alone tells whether
        // the rows exist yet.
        if (this.highView != null) {
            this.highView.setChecked(false);
            this.mediumView.setChecked(false);
            this.lowView.setChecked(false);
            this.noneView.setChecked(false);
            // A null priority leaves every row unchecked.
            if (this.priority != null) {
                switch (this.priority) {
                case NONE:
                    this.noneView.setChecked(true);
                    break;

                case LOW:
                    this.lowView.setChecked(true);
                    break;

                case MEDIUM:
                    this.mediumView.setChecked(true);
                    break;

                case HIGH:
                    this.highView.setChecked(true);
                    break;
                }
            }
        }
    }
}
