package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Base fragment with default back handling. Each lifecycle hook builds a trace message naming
 * its event. */
public abstract class BaseBackFragment extends f implements BackHandler {
    
    private String tag;

    /**
     * Computed per instance, so messages name the concrete subclass.
     */
    public BaseBackFragment() {
        tag = getClass().getSimpleName();
    }

    /**
     * Non-final hooks here may be overridden. Overrides should call super to keep the base
     * behaviour.
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);
        new StringBuilder(String.valueOf(tag)).append(".onAttach activity=")
                .append(activity.getClass().getSimpleName()).toString();
    }

    @Override
    public final void r() {
        super.r();
        new StringBuilder(String.valueOf(tag)).append(".onDetach").toString();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onCreate savedInstanceState=").append(savedInstanceState)
                .toString();
    }

    @Override
    public final void p() {
        super.p();
        new StringBuilder(String.valueOf(tag)).append(".onDestroy").toString();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.a(inflater, container, savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onCreateView").toString();
        return view;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onViewCreated savedInstanceState=").append(savedInstanceState)
                .toString();
    }

    @Override
    public final void c() {
        super.c();
        new StringBuilder(String.valueOf(tag)).append(".onDestroyView").toString();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onActivityCreated savedInstanceState=")
                .append(savedInstanceState).toString();
    }

    @Override
    public final void a_() {
        super.a_();
        new StringBuilder(String.valueOf(tag)).append(".onStart").toString();
    }

    @Override
    public final void b_() {
        super.b_();
        new StringBuilder(String.valueOf(tag)).append(".onStop").toString();
    }

    @Override
    public final void n() {
        super.n();
        new StringBuilder(String.valueOf(tag)).append(".onResume").toString();
    }

    @Override
    public final void o() {
        super.o();
        new StringBuilder(String.valueOf(tag)).append(".onPause").toString();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onSaveInstanceState").toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new StringBuilder(String.valueOf(tag)).append(".onConfigurationChanged").toString();
    }

    /**
     * By default back is not consumed. Subclasses override this to handle it.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Nothing to release by default. Subclasses may override.
     */
    @Override
    public void onDismiss() {
        
    }
}
