/*
 * From API 30 the window stops fitting system windows in place of the view's layout flags, bar
 * icons go through BarAppearanceApi30, and the cutout mode is ALWAYS rather than short edges.
 */
package androidx.activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import utils.SystemBarController;

import views.BarAppearanceApi30;

/** Edge to edge from API 30. */
public class EdgeToEdgeApi30 extends EdgeToEdgeApi29 {
    @Override
    public void drawBehindBars(Window window, View view) {
        window.setDecorFitsSystemWindows(false);
    }

    @Override
    public SystemBarController barAppearance(Window window) {
        return new BarAppearanceApi30(window);
    }

    @Override
    public void configureWindow(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
