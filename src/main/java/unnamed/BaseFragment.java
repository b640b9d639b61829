/*
 * Gives fragments a base that traces lifecycle events the same way as BaseBackFragment but leaves
 * view creation to the default Fragment behavior. Its BackHandler methods are final, so subclasses
 * cannot consume back presses or react to dismissal: back is always passed on and dismissal does
 * nothing. Unlike BaseBackFragment, onResume is open for override, while onBackPressed and
 * onDismiss are not.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/** Like BaseBackFragment, but without an onCreateView hook and with fixed back handling. */
public abstract class BaseFragment extends Fragment implements BackHandler {
    
    /**
     * Runtime class name captured at construction, so each trace names the concrete subclass.
     */
    private String tag;

    public BaseFragment() {
        tag = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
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
        // The bundle is non-null only when the fragment is being recreated from saved state, which
        // the trace shows.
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
    public void onResume() {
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
    public final boolean onBackPressed() {
        // Fixed at false: the event is never consumed, and the caller handles back as usual.
        return false;
    }

    @Override
    public final void onDismiss() {
        
    }
}
