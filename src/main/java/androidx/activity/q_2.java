package androidx.activity;

import android.view.View;
import android.view.Window;

import utils.CloseableUtils;

import views.BarAppearanceLegacy;

/** Edge to edge below API 26. */
public class q_2 extends CloseableUtils {
    @Override
    public void applyEdgeToEdge(I_2 statusStyle, I_2 navigationStyle, Window window, View view, boolean statusIsDark, boolean navigationIsDark) {
        a(window, view);
        window.setStatusBarColor(statusStyle.a(statusIsDark));
        window.setNavigationBarColor(navigationStyle.a(navigationIsDark));
        CloseableUtils bars = b(window);
        bars.setLightStatusBars(!statusIsDark);
        bars.setLightNavigationBars(!navigationIsDark);
    }

    // Lets the content draw behind the bars
    public void a(Window window, View view) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public CloseableUtils b(Window window) {
        return new BarAppearanceLegacy(window);
    }
}
