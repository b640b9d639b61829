/*
 * Provides a dialog fragment base that traces each lifecycle event like the other base fragments
 * and, once the activity exists, caps the dialog window's width to fit the screen. The width cap
 * reads the display width and two dimension resources, then writes the result back into the window
 * attributes. The show(FragmentManager, String) variant puts the dialog on the back stack under
 * its class name before handing the transaction to DialogFragment, so back navigation pops the
 * dialog. Unlike BaseBackFragment, onAttach is final here as well.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gardato.rpgtodo.R;

/** Base class for dialogs implemented with fragments. Each lifecycle hook builds a trace message
 * naming its event. */
public class BaseDialogFragment extends DialogFragment {
    
    private String tag;

    public BaseDialogFragment() {
        tag = getClass().getSimpleName();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        new StringBuilder(String.valueOf(tag)).append(".onAttach activity=")
                .append(activity.getClass().getSimpleName()).toString();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        new StringBuilder(String.valueOf(tag)).append(".onDetach").toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onCreate savedInstanceState=").append(savedInstanceState)
                .toString();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        new StringBuilder(String.valueOf(tag)).append(".onDestroy").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited DialogFragment view is returned unchanged, and subclasses that build
        // content override this method.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onCreateView").toString();
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onViewCreated savedInstanceState=").append(savedInstanceState)
                .toString();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        new StringBuilder(String.valueOf(tag)).append(".onDestroyView").toString();
    }

    @Override
    public final void onStart() {
        super.onStart();
        new StringBuilder(String.valueOf(tag)).append(".onStart").toString();
    }

    @Override
    public final void onStop() {
        super.onStop();
        new StringBuilder(String.valueOf(tag)).append(".onStop").toString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        new StringBuilder(String.valueOf(tag)).append(".onResume").toString();
    }

    @Override
    public final void onPause() {
        super.onPause();
        new StringBuilder(String.valueOf(tag)).append(".onPause").toString();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onSaveInstanceState").toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new StringBuilder(String.valueOf(tag)).append(".onConfigurationChanged").toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onActivityCreated savedInstanceState=")
                .append(savedInstanceState).toString();
        
        // Relies on the dialog already existing at this point. The display width is in pixels,
        // like the dimension sizes read below.
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay(); 
        int screenWidth = display.getWidth();

        // limit the dialog width to the screen width minus a margin on both sides
        Resources res = getActivity().getResources();
        int dialogWidth = res.getDimensionPixelSize(R.dimen.dialog_width);
        int margin = res.getDimensionPixelSize(R.dimen.dialog_minMargin);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Worked example: a dialog width of 600px, a screen of 480px and a margin of 16px give
        // min(600, 480 - 32) = 448px, so a narrow screen keeps a 16px gap on each side, while a
        // wide screen simply gets 600px.
        params.width = Math.min(dialogWidth, screenWidth - (margin * 2));
        
        // The attributes must be set back on the window for the changed width to take effect.
        getDialog().getWindow().setAttributes(params);
    }

    /** Adds this dialog with the given tag, puts the transaction on the back stack under the
     * class name and commits it. */
    public final void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // The back stack entry must be added before show, because
        // DialogFragment.show(FragmentTransaction, String) adds the fragment and commits the
        // transaction.
        ft.addToBackStack(this.getClass().getSimpleName());
        show(ft, tag);
    }
}
