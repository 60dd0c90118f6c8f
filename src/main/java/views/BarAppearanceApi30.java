/*
 * Both light-icon setters route to setAppearance, which changes one appearance flag through the
 * window's insets controller.
 */
package views;

import android.view.Window;
import android.view.WindowInsetsController;

import utils.SystemBarController;

/** Light bar icons through the window's insets controller, from API 30. */
public class BarAppearanceApi30 extends SystemBarController {
    public final Window window;

    public BarAppearanceApi30(Window window) {
        this.window = window;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    public void setAppearance(int appearance, boolean on) {
        // The second argument is the mask, so only this flag changes: the value is the flag itself
        // to set it or 0 to clear it, and other appearance bits stay as they were.
        window.getInsetsController().setSystemBarsAppearance(on ? appearance : 0, appearance);
    }
}
