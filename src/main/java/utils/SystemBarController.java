package utils;

import android.view.View;
import android.view.Window;

import androidx.activity.SystemBarStyle;

/**
 * Base of the edge-to-edge implementations (applyEdgeToEdge, configureWindow) and the bar-appearance
 * controllers (setLightStatusBars, setLightNavigationBars). Each method does nothing here.
 */
public class SystemBarController {
    public void applyEdgeToEdge(SystemBarStyle statusStyle, SystemBarStyle navigationStyle, Window window, View view, boolean statusIsDark, boolean navigationIsDark) {
    }

    public void configureWindow(Window window) {
    }

    public void setLightStatusBars(boolean light) {
    }

    public void setLightNavigationBars(boolean light) {
    }
}
