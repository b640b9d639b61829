package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/** Like BaseBackFragment, but without an onCreateView hook and with fixed back handling. */
public abstract class BaseFragment extends f implements BackHandler {
    
    private String tag;

    /**
     * Computed per instance, so messages name the concrete subclass.
     */
    public BaseFragment() {
        tag = getClass().getSimpleName();
    }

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

    /**
     * Unlike in BaseBackFragment, the resume hook stays open to subclasses here.
     */
    @Override
    public void n() {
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
     * Final, so subclasses can never consume back and it always gets default handling.
     */
    @Override
    public final boolean onBackPressed() {
        return false;
    }

    /**
     * Final and empty, so subclasses cannot react to dismissal.
     */
    @Override
    public final void onDismiss() {
        
    }
}
