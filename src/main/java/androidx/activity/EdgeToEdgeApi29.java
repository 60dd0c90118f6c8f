package androidx.activity;

import android.view.View;
import android.view.Window;

/** Edge to edge on API 29: the system adds no contrast scrim of its own. */
public class EdgeToEdgeApi29 extends EdgeToEdgeApi28 {
    @Override
    public void applyEdgeToEdge(SystemBarStyle statusStyle, SystemBarStyle navigationStyle, Window window, View view, boolean statusIsDark, boolean navigationIsDark) {
        super.applyEdgeToEdge(statusStyle, navigationStyle, window, view, statusIsDark, navigationIsDark);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
