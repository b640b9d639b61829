/*
 * Gives fragments a base that first calls the support Fragment for every lifecycle callback and
 * then builds a trace string from the subclass name, the event and any activity or bundle passed
 * in. Hooks marked final keep this behavior in all subclasses. onAttach, onCreate, onCreateView,
 * onActivityCreated, onSaveInstanceState, onConfigurationChanged and both BackHandler methods stay
 * open for override. By default it declines back events and does nothing on dismiss.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Base fragment with default back handling. Each lifecycle hook builds a trace message naming
 * its event. */
public abstract class BaseBackFragment extends Fragment implements BackHandler {
    
    /**
     * Simple name of the runtime class, so each trace names the concrete subclass rather than this
     * base class.
     */
    private String tag;

    public BaseBackFragment() {
        tag = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // String.valueOf guards a null tag, and the attaching activity's simple class name is
        // appended.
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
        // A null bundle is appended as the text "null", which marks a fresh creation rather than a
        // restore from saved state.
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
        // Keeps the superclass view, which a plain support Fragment leaves null, so subclasses
        // that show a UI override this method and return their own view.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onActivityCreated savedInstanceState=")
                .append(savedInstanceState).toString();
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
    public boolean onBackPressed() {
        // Returning false leaves the back event to normal handling, and subclasses return true to
        // consume it.
        return false;
    }

    @Override
    public void onDismiss() {
        
    }
}
