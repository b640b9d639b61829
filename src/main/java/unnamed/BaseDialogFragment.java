package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gardato.rpgtodo.R;

/** Base class for dialogs implemented with fragments. Each lifecycle hook builds a trace message
 * naming its event. */
public class BaseDialogFragment extends e {
    
    private String tag;

    /**
     * Computed per instance, so messages name the concrete subclass.
     */
    public BaseDialogFragment() {
        tag = getClass().getSimpleName();
    }

    @Override
    public final void a(Activity activity) {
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

    /**
     * Left non-final so subclasses can hook state saving. Most other lifecycle hooks here are
     * final.
     */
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

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        new StringBuilder(String.valueOf(tag)).append(".onActivityCreated savedInstanceState=")
                .append(savedInstanceState).toString();
        
        Display display = b.getWindow().getWindowManager().getDefaultDisplay(); 
        int screenWidth = display.getWidth();

        // limit the dialog width to the screen width minus a margin on both sides
        Resources res = v.getResources();
        int dialogWidth = res.getDimensionPixelSize(R.dimen.dialog_width);
        int margin = res.getDimensionPixelSize(R.dimen.dialog_minMargin);

        WindowManager.LayoutParams params = b.getWindow().getAttributes();
        // Smaller of the preferred width and the screen minus both margins. For example, width
        // 400px, screen 480px and margin 60px give min(400, 360) = 360.
        params.width = Math.min(dialogWidth, screenWidth - (margin * 2));
        
        // The attributes are written back so the window applies the new width.
        b.getWindow().setAttributes(params);
    }

    /** Adds this dialog with the given tag, puts the transaction on the back stack under the
     * class name and commits it. */
    public final void show(k manager, String tag) {
        w ft = manager.a();
        ft.a(this.getClass().getSimpleName());
        ft.a(this, tag);
        this.c = false;
        this.a_3 = ft.a();
        int backStackId = this.a_3;
    }
}
