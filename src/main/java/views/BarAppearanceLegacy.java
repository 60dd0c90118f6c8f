package views;

import android.view.View;
import android.view.Window;

import utils.SystemBarController;

/** Light bar icons through the decor view's system-UI flags; before API 26 only the status bar has them. */
public class BarAppearanceLegacy extends SystemBarController {
    public final Window window;

    public BarAppearanceLegacy(Window window) {
        this.window = window;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    public void setFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
