package views;

import android.view.View;
import android.view.Window;

/** API 26 to 29: the navigation bar gets its light-icons flag too. */
public class BarAppearanceApi26 extends BarAppearanceLegacy {
    public BarAppearanceApi26(Window window) {
        super(window);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
