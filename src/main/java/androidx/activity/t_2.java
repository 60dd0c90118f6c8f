package androidx.activity;

import android.view.View;
import android.view.Window;

/** Edge to edge on API 29: the system adds no contrast scrim of its own. */
public class t_2 extends s_2 {
    @Override
    public void applyEdgeToEdge(I_2 statusStyle, I_2 navigationStyle, Window window, View view, boolean statusIsDark, boolean navigationIsDark) {
        super.applyEdgeToEdge(statusStyle, navigationStyle, window, view, statusIsDark, navigationIsDark);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
