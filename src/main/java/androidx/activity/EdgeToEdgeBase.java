/*
 * Applies edge to edge to a window in a fixed order: lay the content behind the bars, colour each
 * bar with its style's scrim, then set icon lightness through a per-API bar controller. Subclasses
 * override drawBehindBars, barAppearance or configureWindow to change one step for newer APIs.
 */
package androidx.activity;

import android.view.View;
import android.view.Window;

import utils.SystemBarController;

import views.BarAppearanceLegacy;

/** Edge to edge below API 26. */
public class EdgeToEdgeBase extends SystemBarController {
    @Override
    public void applyEdgeToEdge(SystemBarStyle statusStyle, SystemBarStyle navigationStyle, Window window, View view, boolean statusIsDark, boolean navigationIsDark) {
        drawBehindBars(window, view);
        window.setStatusBarColor(statusStyle.getScrim(statusIsDark));
        window.setNavigationBarColor(navigationStyle.getScrim(navigationIsDark));
        SystemBarController bars = barAppearance(window);
        // A dark bar gets light icons, so the lightness passed is the inverse of the dark flag.
        bars.setLightStatusBars(!statusIsDark);
        bars.setLightNavigationBars(!navigationIsDark);
    }

    // Lets the content draw behind the bars
    public void drawBehindBars(Window window, View view) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public SystemBarController barAppearance(Window window) {
        return new BarAppearanceLegacy(window);
    }
}
